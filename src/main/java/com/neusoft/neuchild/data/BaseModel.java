/*
 * Base type for responses that carry a status code string and an error message. getStatuscode
 * returns "" until a value is set, and setStatuscode(null) can still make it null.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * 带状态码的返回数据，statuscode为"0"表示成功
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String statuscode = "";
    private String error;

    public String getStatuscode() {
        return this.statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
