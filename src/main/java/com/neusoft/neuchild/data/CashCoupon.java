/*
 * A Serializable type that declares no fields besides its serial version.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * 现金券
 */
public class CashCoupon implements Serializable {
    private static final long serialVersionUID = 1L;
}
