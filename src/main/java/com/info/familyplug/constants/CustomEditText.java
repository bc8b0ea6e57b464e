/*
 * An EditText that adds nothing of its own: each of its three constructors passes its arguments
 * straight to EditText's matching constructor, so layouts can inflate it.
 */
package com.info.familyplug.constants;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText used by the password screens' layouts.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
