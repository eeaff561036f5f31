/*
 * Checked exception whose message is the error code in decimal, so new
 * BusinessException(106).getMessage() is "106".
 */
package com.neusoft.neuchild.neuapps.nems.widgetmanager.exception;

/**
 * 业务异常，消息为错误码（如106：组件配置文件解析失败）
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException(int errorCode) {
		super(String.valueOf(errorCode));
	}
}
