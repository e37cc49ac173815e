/*
 * Shows the details of one government service inside a frame: a progress indicator until data
 * arrives, then a scrollable set of fields filled from a ServiceInfo. Callers set a service code
 * and then call requestServiceInfoAndDisplay, which asks CMSData for the info in the saved
 * language and posts the result or the error back onto this view's message queue. The MODE given
 * to setMode decides which of the ok, open-in-portal and order buttons are shown, and
 * setServiceInfo overrides that for a service reported unavailable. Clicks on the close image or
 * the ok button go to an OnServiceInfoListener, and the portal button opens the service URL.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.CMSData;
import com.prilaro.kazakhstan.egov.model.ServiceInfo;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class ServicePassportView extends FrameLayout implements View.OnClickListener {

	private ServiceInfo serviceInfo;
	private ImageView imageViewCloseDialog;
	private RelativeLayout titleLayout;
	private Button okButton, openInEgovButton, orderServiceButton;
	private ImageView iconRecipients;
	private LinearLayout layoutRecipients, deliveryText;
	private TextView mServiceName, authority, serviceLinkLabel,
			description, cost, terms, form, fullName,serviceUnavailableOnApp,serviceUnavailable;
	private String serviceCode;
	/**
	 * setDisplayedChild acts only on these two values; any other int leaves both the scroll view
	 * and the progress view as they were.
	 */
	private final int VIEW_CONTENT = 1, VIEW_PROGRESS = 0;
	private View progressView;
	private ScrollView scrollView;
	private OnServiceInfoListener onServiceInfoListener;
	/**
	 * Starts as IMPLEMENTED, so the ok button is the one shown until setMode is called.
	 */
	private MODE mode = MODE.IMPLEMENTED;

	public enum MODE {
		IMPLEMENTED, NOT_IMPLEMENTED, REQUIRES_LOGIN
	}

	public ServicePassportView(Context context) {
		super(context);
		initView();
	}

	public ServicePassportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflated with no parent and then added as this frame's child, so every field below is
		// looked up in that inflated tree.
		View view = inflate(getContext(), R.layout.view_service_passport, null);
		addView(view);
		progressView = view.findViewById(R.id.progressView);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		titleLayout = (RelativeLayout) view.findViewById(R.id.layoutTitle);
		imageViewCloseDialog = (ImageView) view
				.findViewById(R.id.imageViewCloseDialog);
		mServiceName = (TextView) view.findViewById(R.id.textViewServiceName);
		serviceUnavailable = (TextView) view.findViewById(R.id.textViewServiceError);
		serviceUnavailableOnApp = (TextView) view.findViewById(R.id.textViewServiceUnavailable);
		authority = (TextView) view
				.findViewById(R.id.service_info_authority_text);
		layoutRecipients = (LinearLayout) view
				.findViewById(R.id.service_info_recipients_layout);
		serviceLinkLabel = (TextView) view
				.findViewById(R.id.service_info_link_label);
		SpannableString spanString = new SpannableString(getResources()
				.getString(R.string.cms_link_to_portal));
		// The underline spans the whole label text, from index 0 to its length.
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		serviceLinkLabel.setText(spanString);
		description = (TextView) view
				.findViewById(R.id.service_info_description_text);
		deliveryText = (LinearLayout) view
				.findViewById(R.id.service_info_delivery_text);
		cost = (TextView) view.findViewById(R.id.service_info_cost_text);
		terms = (TextView) view.findViewById(R.id.service_info_terms_text);
		form = (TextView) view.findViewById(R.id.service_info_form_text);
		fullName = (TextView) view
				.findViewById(R.id.service_info_full_name_text);
		okButton = (Button) view
				.findViewById(R.id.service_info_ok_button);
		openInEgovButton = (Button) view.findViewById(R.id.service_info_open_in_egov_button);
		orderServiceButton = (Button) view.findViewById(R.id.service_info_order_service_button);
		iconRecipients = (ImageView) view
				.findViewById(R.id.service_info_recipients_icon);
		imageViewCloseDialog.setOnClickListener(this);
		okButton.setOnClickListener(this);
		openInEgovButton.setOnClickListener(this);
		orderServiceButton.setOnClickListener(this);
		// The buttons are set to match the default mode before the progress view is shown, and
		// this runs only after every view above has been found.
		updateMode();
		setDisplayedChild(VIEW_PROGRESS);
	}

	/**
	 * Only visibility changes here, and it depends on the mode alone. Calling setMode after
	 * setServiceInfo therefore resets the buttons and drops the unavailable-service override.
	 */
	private void updateMode() {
		switch (mode) {
		case IMPLEMENTED:
			okButton.setVisibility(View.VISIBLE);
			openInEgovButton.setVisibility(View.GONE);
			serviceUnavailableOnApp.setVisibility(View.GONE);
			orderServiceButton.setVisibility(View.GONE);
			break;
		case NOT_IMPLEMENTED:
			okButton.setVisibility(View.GONE);
			openInEgovButton.setVisibility(View.VISIBLE);
			serviceUnavailableOnApp.setVisibility(View.VISIBLE);
			orderServiceButton.setVisibility(View.GONE);
			break;
		case REQUIRES_LOGIN:
			okButton.setVisibility(View.GONE);
			openInEgovButton.setVisibility(View.GONE);
			serviceUnavailableOnApp.setVisibility(View.GONE);
			orderServiceButton.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	public void setServiceInfo(ServiceInfo serviceInfo) {
		try {
			// The content is shown first. If an exception stops the filling partway, the scroll
			// view stays visible with whatever fields were already set.
			setDisplayedChild(VIEW_CONTENT);
			this.serviceInfo = serviceInfo;
			mServiceName.setText(serviceInfo.title);
			if (serviceInfo.authority != null) {
				authority.setText(serviceInfo.authority.title);
			}
			// This overrides the mode's buttons, hiding ok and showing the portal button. For
			// example, in IMPLEMENTED mode an unavailable service ends with ok gone and the portal
			// button visible.
			if (!serviceInfo.isAvailable()) {
				serviceUnavailable.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.GONE);
				openInEgovButton.setVisibility(View.VISIBLE);
			}
			// Rows are appended to whatever the layout already holds, so each call adds another
			// numbered set. For recipients titled A and B, the rows read "1. A" and "2. B".
			if (serviceInfo.recipients != null) {
				for (int i = 0; i < serviceInfo.recipients.length; i++) {
					TextView textView = (TextView) LayoutInflater
							.from(getContext()).inflate(
									R.layout.row_textview, null);
					textView.setText(String.valueOf(i + 1)
							+ ". " + serviceInfo.recipients[i].title);
					layoutRecipients.addView(textView);
				}
			}
			// The listener opens the URL of the info passed to this call, because the parameter
			// shadows the field.
			serviceLinkLabel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse(serviceInfo.url));
					getContext().startActivity(i);
				}
			});
			description.setText(serviceInfo.mobileDescription);
			if (serviceInfo.places != null) {
				for (int i = 0; i < serviceInfo.places.length; i++) {
					TextView textView = (TextView) LayoutInflater
							.from(getContext()).inflate(
									R.layout.row_textview, null);
					textView.setText(String.valueOf(i + 1)
							+ ". " + serviceInfo.places[i].title);
					deliveryText.addView(textView);
				}
			}
			cost.setText(serviceInfo.priceText);
			terms.setText(serviceInfo.receiptDurationText);
			form.setText(serviceInfo.serviceResultText);
			fullName.setText(serviceInfo.fullTitle);

		} catch (Exception ex) {
			ex.printStackTrace();
			post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getContext(), serviceCode + " passport content not correct", Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	public void setTitleVisibility(boolean visible) {
		if (visible) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id. The close image and the ok button both end in onExitClicked,
		// and a click from any other view matches no branch and does nothing.
		if (v.getId() == imageViewCloseDialog.getId()) {
			if (onServiceInfoListener != null) {
				onServiceInfoListener.onExitClicked();
			}
		} else if (v.getId() == okButton.getId()) {
			if (onServiceInfoListener != null) {
				onServiceInfoListener.onExitClicked();
			}
		} else if (v.getId() == openInEgovButton.getId()) {
			// serviceInfo stays null until setServiceInfo has assigned it, so a click made before
			// then only shows a toast.
			if (serviceInfo != null) {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(serviceInfo.url));
				getContext().startActivity(i);
			} else {
				Toast.makeText(getContext(), "passport not found",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setServiceCode(String serviceId) {
		this.serviceCode = serviceId;
	}

	/**
	 * serviceCode must be set before this call. The progress view stays up until one of the two
	 * callbacks runs.
	 */
	public void requestServiceInfoAndDisplay() {
		setDisplayedChild(VIEW_PROGRESS);
		CMSData.getServiceInfo(getContext(), SharedPreferencesUtils
				.getLanguage(getContext()), serviceCode,
				new Response.Listener<ServiceInfo>() {
					@Override
					public void onResponse(final ServiceInfo serviceInfo) {
						// post queues the update on the view's message queue rather than running
						// it inside the network callback.
						post(new Runnable() {
							@Override
							public void run() {
								setServiceInfo(serviceInfo);
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						post(new Runnable() {
							@Override
							public void run() {
								// On error the content area is shown with no fields filled, and
								// the listener decides what to do next.
								setDisplayedChild(VIEW_CONTENT);
								if (onServiceInfoListener != null) {
									onServiceInfoListener.onPassportNotFound();
								}
							}
						});
					}
				});
	}

	public void setExitButtonVisibility(boolean visible) {
		if (visible) {
			imageViewCloseDialog.setVisibility(View.VISIBLE);
		} else {
			imageViewCloseDialog.setVisibility(View.GONE);
		}
	}

	public void setDisplayedChild(int i) {
		if (i == VIEW_CONTENT) {
			scrollView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		} else if (i == VIEW_PROGRESS) {
			scrollView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
		}
	}

	public void setOnServiceInfoListener(
			OnServiceInfoListener onServiceInfoListener) {
		this.onServiceInfoListener = onServiceInfoListener;
	}

	public void setMode(MODE mode) {
		this.mode = mode;
		updateMode();
	}
	
	/**
	 * This replaces the view as the order button's listener, so order clicks go only to the given
	 * listener.
	 */
	public void setOnOrderServiceButtonClickListener(OnClickListener onClickListener){
		orderServiceButton.setOnClickListener(onClickListener);
	}

	public interface OnServiceInfoListener {
		public void onExitClicked();

		public void onPassportNotFound();
	}

}
