package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prilaro.kazakhstan.egov.utils.Constants;

/**
 * Input field for an IIN: digits only, at most 12 of them.
 */
public class EditTextIIN extends EditText {

	public EditTextIIN(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.DEFAULT_IIN_SIZE)});
	}
}
