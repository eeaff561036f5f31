/*
 * Public subclass that makes MaxLengthFilter's length limit and overflow toast usable outside this
 * package.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Context;

/**
 * 限制输入长度，超出时提示（同 MaxLengthFilter）
 */
public class LengthInputFilter extends MaxLengthFilter {

	public LengthInputFilter(int maxLength, Context context) {
		super(maxLength, context);
	}
}
