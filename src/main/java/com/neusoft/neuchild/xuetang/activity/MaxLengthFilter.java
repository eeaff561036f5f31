/*
 * Input filter that caps the field's length and shows a toast with the limit whenever input gets
 * cut.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.neusoft.neuchild.utils.ToastUtils;

/**
 * 限制输入长度，超出时提示
 */
class MaxLengthFilter implements InputFilter {
	private final int maxLength;
	private final Context context;

	MaxLengthFilter(int maxLength, Context context) {
		this.maxLength = maxLength;
		this.context = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// keep is the room left once the replaced span is removed. With maxLength 10, dest length
		// 8 and nothing replaced, keep is 2, so a 5-character paste keeps its first 2.
		int keep = maxLength - (dest.length() - (dend - dstart));
		if (keep >= end - start) {
			// Returning null accepts the input unchanged.
			return null;
		}
		ToastUtils.show(context, "最多输入" + maxLength + "个字", 0);
		return keep <= 0 ? "" : source.subSequence(start, start + keep);
	}
}
