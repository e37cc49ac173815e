/*
 * Makes any list of radio buttons mutually exclusive without a RadioGroup: checking one unchecks
 * the others, and the checked position can be queried.
 */
package com.prilaro.kazakhstan.egov.components;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonController implements CompoundButton.OnCheckedChangeListener {
	private List<RadioButton> mRadioButtons = new ArrayList<RadioButton>();
	
	public void setRadioButtons(List<RadioButton> radioButtons) {
		mRadioButtons = radioButtons;
		for (RadioButton rb : mRadioButtons) {
			rb.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Returns the first checked position, or -1 when none is checked.
	 */
	public int getCheckedButtonIndex() {
		for (int i = 0; i < mRadioButtons.size(); i++) {
			if (mRadioButtons.get(i).isChecked()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			processRadioButtonClick(buttonView);
		}
	}

	private void processRadioButtonClick(CompoundButton buttonView) {
		for (RadioButton rb : mRadioButtons) {
			if (rb != buttonView) {
				// Unchecking fires onCheckedChanged with false, which is ignored, so the calls do
				// not recurse.
				rb.setChecked(false);
			}
		}

	}
}
