package com.neusoft.neuchild.data;

/**
 * Adds no fields. It exists so partner tags have their own type in PartnerGroup.
 */
public class Partner extends CategoryTag {
    public Partner() {
    }
}
