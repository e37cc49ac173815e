/*
 * Extends the base dialog with an auto-complete text field from its own layout, offering the same
 * items that fill the dialog's list. The base constructor calls initComponents, which here looks
 * up the field after the parent has inflated getLayoutId(). setItems then feeds one element list
 * to both the list view and the field's adapter, with one shared click listener, and dismissing
 * the dialog clears the typed text.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.prilaro.kazakhstan.egov.R;

import java.util.List;

public class CustomDialogAutoComplete extends CustomDialog {
	/**
	 * Assigned inside the base constructor through initComponents; it has no initializer, so that
	 * value survives, while adding one such as "= null" would overwrite it after the super call.
	 */
	protected AutoCompleteTextView autoCompleteTextView;
	protected ArrayAdapter<Object> autoCompleteAdapter;

	public CustomDialogAutoComplete(Context context, int dialogType) {
		super(context, dialogType);
	}

	public CustomDialogAutoComplete(Context context, int dialogType, View[] buttonHolder) {
		super(context, dialogType, buttonHolder);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.template_dialog_autocomplete;
	}

	@Override
	protected void initComponents(View contentView, final int dialogType, boolean fullScreen) {
		super.initComponents(contentView, dialogType, fullScreen);
		autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
	}

	@Override
	public void setItems(List elements, AdapterView.OnItemClickListener clickListener) {
		// Filtering is always off here, so the base class adds the bare list view and sets
		// listView before it is checked below.
		super.setItems(elements, clickListener, false);
		autoCompleteAdapter = new ArrayAdapter<Object>(getContext(), R.layout.template_simple_text, elements);
		autoCompleteTextView.setAdapter(autoCompleteAdapter);
		autoCompleteTextView.setOnItemClickListener(clickListener);
		if (listView != null) {
			// Touching the list hides the keyboard; returning false leaves the touch to the list,
			// so scrolling and item clicks still work.
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Hide keyboard
					InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
																															 Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					return false;
				}
			});
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		clearAutoComplete();
	}

	public void clearAutoComplete() {
		autoCompleteTextView.setText(null);
	}

}
