/*
 * Builds a close-type auto-complete dialog with an extra clear button taken from a holder view the
 * caller supplies. The base class adds the holder to the button bar, the button forwards presses
 * to an optional OnClearListener, and its loader follows the dialog's loading state.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.view.View;

import com.prilaro.kazakhstan.egov.R;

public class CustomDialogClear extends CustomDialogAutoComplete {
	private OnClearListener onClearListener;
	private ButtonWithLoader buttonClear;

	public CustomDialogClear(Context context, int dialogType, View buttonHolder) {
		// Always builds a close-type dialog whatever dialogType is passed. The holder must not
		// already have a parent, since the base class adds it to the buttons container.
		super(context, DIALOG_TYPE_CLOSE, new View[] { buttonHolder });
		buttonClear = (ButtonWithLoader) buttonHolder.findViewById(R.id.button);
		buttonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomDialogClear.this.clear();
			}
		});
	}

	public void clear() {
		// With no listener set, pressing clear does nothing.
		if (onClearListener != null) {
			onClearListener.onClear();
		}
	}

	public void setOnClearListener(OnClearListener onClearListener) {
		this.onClearListener = onClearListener;
	}

	public interface OnClearListener {
		void onClear();
	}

	@Override
	public void toggleDataLoading(boolean visible) {
		super.toggleDataLoading(visible);
		buttonClear.toggleLoader(visible);
	}
}
