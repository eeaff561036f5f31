// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), which no registry serves.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
