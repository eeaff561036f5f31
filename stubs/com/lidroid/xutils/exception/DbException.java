// Stand-in for xUtils 2 (com.lidroid.xutils.exception.DbException), which no registry serves.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
