/*
 * Wraps a single integer credit count read from a response.
 */
package com.neusoft.neuchild.data;

public class Credits extends Model {
    private int credits;

    public Credits() {
    }

    public int getCredits() {
        return this.credits;
    }
}
