/*
 * Holds one error string, null until setError assigns it.
 */
package com.neusoft.neuchild.data;

public class StatusCodeModel {
    private String error;

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
