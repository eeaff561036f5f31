/*
 * Minimal parser contract: the stream is set first, then parse() reads it and returns an Object
 * the caller casts. This base never closes the stream; ConfigChecker closes it itself.
 */
package com.neusoft.neuchild.neuapps.nems.widgetmanager.common.xml;

import java.io.InputStream;

/**
 * xml解析基类：设置输入流后调用parse()
 */
public abstract class BaseParser {

	private InputStream inputStream;

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public abstract Object parse() throws Exception;
}
