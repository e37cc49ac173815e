/*
 * Lets the user enter an email address and saves it on the server, either as a change to an
 * existing contact or as a new one. On creation the form is locked while CitizenData.getEmail
 * loads the current contact, and a response with code 100 stores it in the contact field. onClick
 * later reads that field to choose between addEmail and changeEmail. setEnable pairs the text
 * field's enabled state with the submit button's loader, so each request locks the form until one
 * of its listeners runs. After a successful save a close-type dialog is shown, and dismissing it
 * returns the trimmed text to the caller and finishes the activity.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.CitizenData;
import com.prilaro.kazakhstan.egov.model.Contact;
import com.prilaro.kazakhstan.egov.model.EmailModel;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

public class ChangeMailActivity extends BaseActivity implements  TextWatcher, View.OnClickListener, DialogInterface.OnDismissListener {


	private EditText mChangeEmail;
	private ButtonWithLoader mSubmitChangeEmail;
	/**
	 * Holds the contact from the last successful load and is null until then; onClick treats null
	 * or an id of 0 as having no email to change.
	 */
	private Contact contact;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mail);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		final ActionBar actionbar = getSupportActionBar();
		actionbar.setTitle(R.string.title_change_email);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

		mChangeEmail = (EditText) findViewById(R.id.email_edittext);
		mSubmitChangeEmail = (ButtonWithLoader) findViewById(R.id.submit_button);
		mChangeEmail.addTextChangedListener(this);
		mSubmitChangeEmail.setOnClickListener(this);
		// Run once so the submit button starts in step with the field's initial text, disabled
		// when it is empty; afterTextChanged keeps it in step from then on.
		validateForm();

		mChangeEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Only losing focus hides the keyboard; gaining focus leaves it alone.
				if (!hasFocus)
				{
					hideKeyboard(v);
				}
			}
		});

		// Loads the current contact; the field stays disabled and the button shows its loader
		// until one of the listeners calls setEnable(true).
		getEmail();
	}
	private String getEmail(Contact contact){
		if (contact.value!=null && contact.tempValue!=null){
			if (contact.value.equals(contact.tempValue)){
				return contact.value;
			}
			else{
				return contact.tempValue;
			}
		}
		else if (contact.value!=null){
			return contact.value;
		}
		else if (contact.tempValue!=null){
			return  contact.tempValue;
		}
		return "";
	}
	/**
	 * false disables the field and shows the button's loader, and true reverses both; the button's
	 * own enabled flag is only set by validateForm.
	 */
	private void setEnable(boolean enable){
		mChangeEmail.setEnabled(enable);
		mSubmitChangeEmail.toggleLoader(!enable);
	}

	private void getEmail(){

		setEnable(false);
		CitizenData.getEmail(this,
				new Response.Listener<EmailModel>() {
					@Override
					public void onResponse(EmailModel response) {
						// Only code 100 counts as success. A null contact keeps the previous one,
						// so a later submit adds an email rather than changing one. Either way the
						// form is unlocked.
						if (response.responseInfo.code == 100) {
							if (response.contact != null){
								contact = response.contact;
							}
						}
						setEnable(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The close listener passed here finishes the activity when it is called,
						// so closing the error leaves the screen rather than returning to the
						// form.
						setEnable(true);
						GlobalUtils.handleHttpError(ChangeMailActivity.this, error, new CustomDialog.OnCloseClickListener() {
							@Override
							public void onClick(CustomDialog customDialog) {
								finish();
							}
						});
					}
				});
	}

	private void validateForm(){
		// Text is trimmed before the check, so input of only spaces, such as "   ", trims to ""
		// and keeps submit disabled.
		mSubmitChangeEmail.setEnabled(!mChangeEmail.getText().toString().trim().isEmpty());
	}

	public void hideKeyboard(View view)
	{
		// Hide Keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
		validateForm();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}



	@Override
	public void onClick(View v) {
		// Locks the form for the request; each of the four listeners below unlocks it first.
		setEnable(false);
		// Without a known contact there is no id to change, so a new email is added
		if (contact==null || contact.id==0l){
			CitizenData.addEmail(
					this,
					mChangeEmail.getText().toString(),
					new Response.Listener<EmailModel>() {
						@Override
						public void onResponse(EmailModel response) {
							setEnable(true);
							// Any code other than 100 shows a generic saving error and keeps both
							// the entered text and the screen.
							if (response.responseInfo.code != 100){
								GlobalUtils.showErrorDialog(getString(R.string.error_saving_contacts),ChangeMailActivity.this);
							}
							else {
								// On success the field is replaced by the tempValue the server
								// returned, and that text, trimmed, becomes the result when the
								// dialog is dismissed.
								mChangeEmail.setText(response.contact.tempValue);
								CustomDialog inputDialog = new CustomDialog(ChangeMailActivity.this,
										CustomDialog.DIALOG_TYPE_CLOSE);
								inputDialog.setTitle(R.string.change_email_popup_title);
								inputDialog.setMessage(R.string.message_change_email);
								// The activity is the dismiss listener, so closing this dialog
								// runs onDismiss and ends the screen.
								inputDialog.setOnDismissListener(ChangeMailActivity.this);
								inputDialog.show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							setEnable(true);
							// Unlike the load error, no close listener is passed, so nothing here
							// finishes the activity and the user can retry.
							GlobalUtils.handleHttpError(ChangeMailActivity.this, error);
						}
					});

		}
		else {
			// Sends the loaded contact's id together with the untrimmed field text.
			CitizenData.changeEmail(
					this,
					contact.id,
					mChangeEmail.getText().toString(),
					new Response.Listener<EmailModel>() {
						@Override
						public void onResponse(EmailModel response) {
							setEnable(true);
							if (response.responseInfo.code != 100){
								GlobalUtils.showErrorDialog(getString(R.string.error_saving_contacts),ChangeMailActivity.this);
							}
							else {

								mChangeEmail.setText(response.contact.tempValue);
								CustomDialog inputDialog = new CustomDialog(ChangeMailActivity.this,
										CustomDialog.DIALOG_TYPE_CLOSE);
								inputDialog.setTitle(R.string.change_email_popup_title);
								inputDialog.setMessage(R.string.message_change_email);
								inputDialog.setOnDismissListener(ChangeMailActivity.this);
								inputDialog.show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							setEnable(true);
							GlobalUtils.handleHttpError(ChangeMailActivity.this, error);
						}
					});
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Intent i = new Intent();
		i.putExtra(ExtrasUtils.EXTRA_EMAIL, mChangeEmail.getText().toString().trim());
		// The trimmed field text is returned under EXTRA_EMAIL with RESULT_OK.
		setResult(RESULT_OK, i);
		finish();
	}
}
