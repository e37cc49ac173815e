/*
 * Single-line, ellipsized text view styled as a picker field; its right icon shows the enabled
 * state, and a click opens the bound dialog.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;

public class MGOVPicker extends TextView {

	public MGOVPicker(Context context, AttributeSet attrs) {
		super(context, attrs, R.style.MGOV_Picker);
		init();
	}

	public MGOVPicker(Context context) {
		super(context);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setCompoundDrawablePadding(getPaddingRight());
		// Reapplies the current state so the matching icon is set at construction.
		setEnabled(isEnabled());
	}

	public void bindDialog(final CustomDialog dialog) {
		// The hint must be set first; a null hint makes toString throw.
		dialog.setTitle(getHint().toString());
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.show();
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Swaps the right-hand icon to match the state; the other three drawable slots are
		// cleared.
		if (enabled) {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_picker,
					0);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icn_picker_disable, 0);
		}
	}
}
