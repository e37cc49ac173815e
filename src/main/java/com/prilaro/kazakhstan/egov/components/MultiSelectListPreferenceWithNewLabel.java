/*
 * Multi-select preference whose title and dialog title are taken from a notification type's name
 * in the current language; it shows a "new" label for new types.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.NotificationType;

public class MultiSelectListPreferenceWithNewLabel extends MultiSelectListPreference {
	private NotificationType notificationType;
	private TextView newLabelTextView;
	
	public MultiSelectListPreferenceWithNewLabel(Context context, NotificationType newNotificationType) {
		super(context);
		notificationType = newNotificationType;
	}

	@Override
	public View onCreateView(ViewGroup parent) {
		View parentView = super.onCreateView(parent);
		String name = notificationType.getName().getCurrentLanguageName(getContext());
		setTitle(name);
		setDialogTitle(name);
		// The preference layout must contain a view with id newLabel, or the next call throws on
		// null.
		newLabelTextView = (TextView) parentView.findViewById(R.id.newLabel);
		setNewLabelTextViewVisible(notificationType.newType);
		return parentView;
	}

	private void setNewLabelTextViewVisible(boolean isVisible) {
		if(isVisible){
			newLabelTextView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the label's space, so rows line up with or without it.
			newLabelTextView.setVisibility(View.INVISIBLE);
		}
	}
}
