package com.prilaro.kazakhstan.egov.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.model.PreschoolInfo;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Lists PreschoolInfo rows. The adapter is the click listener for every row's close button and for
 * both buttons of one shared confirmation dialog, and onClick tells them apart by view id.
 */
public class KindergardenQueueAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private PreschoolInfo[] mPreschoolQueueList;
	// ProgressBar while in waiting mode
	private ProgressDialog mWaitingProgressBar;
	private Dialog mDialogMessage;
	private View mViewSaved;

	/**
	 * Parallel to KINDERGARDEN_QUEUE_LABEL_IDS: entry i here pairs with label i there, so both
	 * arrays must keep the same length and order.
	 */
	private final static int KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS[] = { R.id.age_group_textview, R.id.position_textview,
			R.id.number_ddo_textview };

	private final static int KINDERGARDEN_QUEUE_LABEL_IDS[] = { R.id.age_group_label_textview,
			R.id.position_label_textview, R.id.number_ddo_label_textview };

	public KindergardenQueueAdapter(Context context, PreschoolInfo[] preschoolQueueList) {
		mPreschoolQueueList = preschoolQueueList;
		mContext = context;

		// create a custom confirmation dialog for removing Region from the Queues
		createCustomConfirmationMessage(context);
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list instead of throwing.
		return mPreschoolQueueList == null ? 0 : mPreschoolQueueList.length;
	}

	@Override
	public PreschoolInfo getItem(int position) {
		return mPreschoolQueueList[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PreschoolInfo preschoolQueueData = getItem(position);
		KindergardenQueueViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.row_kindergarden_queue, parent, false);

			// The holder arrays are sized from the data id array, which the label array must
			// match.
			viewHolder = new KindergardenQueueViewHolder(KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS.length);
			for (int index = 0; index < KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS.length; index++) {
				viewHolder.mKindergardenQueueLabels[index] = (TextView) convertView
						.findViewById(KINDERGARDEN_QUEUE_LABEL_IDS[index]);
				viewHolder.mKindergardenQueueDataTextViews[index] = (TextView) convertView
						.findViewById(KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS[index]);
			}
			viewHolder.mKindergardenQueueHeader = (TextView) convertView.findViewById(R.id.region_textview);
			viewHolder.mErrorMessageTextView = (TextView) convertView.findViewById(R.id.error_message_textview);
			viewHolder.mCloseItemButton = (ImageView) convertView.findViewById(R.id.close_button);
			viewHolder.mViewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.viewSwitcher);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (KindergardenQueueViewHolder) convertView.getTag();
		}
		// keep the current position on the close button, also for recycled rows
		viewHolder.mCloseItemButton.setTag(position);
		// set the region name as the row header

		viewHolder.mKindergardenQueueHeader.setText(preschoolQueueData != null
				? preschoolQueueData.regionName.getCurrentLanguageName(mContext) : "");
		viewHolder.mCloseItemButton.setOnClickListener(this);

		// Reset to child 0 on every bind; only a row with at least one visible field switches to
		// child 1.
		viewHolder.mViewSwitcher.setDisplayedChild(0);
		boolean dataVisible = false;
		// populate and hide data fields when no value
		if (preschoolQueueData != null) {

			if (!isCustomErrorMessageDisplayed(preschoolQueueData, viewHolder)) {
				for (int index = 0; index < KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS.length; index++) {
					// Which field goes where is chosen by the data view's id. The label, though,
					// is taken by index, so the two id arrays must stay aligned.
					switch (viewHolder.mKindergardenQueueDataTextViews[index].getId()) {
					case R.id.age_group_textview:
						dataVisible |= hideNullValues(preschoolQueueData.ageGroup,
								viewHolder.mKindergardenQueueLabels[index],
								viewHolder.mKindergardenQueueDataTextViews[index]);

						break;
					case R.id.position_textview:
						// queuePosition is an int, so this string is never null or empty and this
						// field is always shown when reached; 0 shows as "0".
						dataVisible |= hideNullValues(Integer.toString(preschoolQueueData.queuePosition),
								viewHolder.mKindergardenQueueLabels[index],
								viewHolder.mKindergardenQueueDataTextViews[index]);
						break;
					case R.id.number_ddo_textview:
						dataVisible |= hideNullValues(preschoolQueueData.preschoolName.getCurrentLanguageName(mContext),
								viewHolder.mKindergardenQueueLabels[index],
								viewHolder.mKindergardenQueueDataTextViews[index]);
						break;
					default:
						break;
					}
				}
			}
			// When an error message is shown, the field loop is skipped and dataVisible stays
			// false, so child 0 stays displayed.
			if (dataVisible) {
				viewHolder.mViewSwitcher.setDisplayedChild(1);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_button:

			mDialogMessage.show();
			// Only one pending deletion is kept. Pressing another close button before confirming
			// replaces it.
			mViewSaved = view;
			break;
		case R.id.delete_region_confirmation_button:
			mDialogMessage.dismiss();
			// mViewSaved is the pressed close button, and its tag holds the row position.
			deletePreschoolQueue(mViewSaved);
			break;
		case R.id.cancel_delete_operation_button:
			mDialogMessage.dismiss();
			break;
		}

	}

	/**
	 * This method creates a custom confirmation dialog for removing the pre-school from the queue list.
	 * 
	 * @param context
	 */
	private void createCustomConfirmationMessage(Context context) {

		// Built once per adapter and reused for every deletion. Its buttons route back to onClick.
		mDialogMessage = new Dialog(context);
		mDialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogMessage.setContentView(R.layout.message_pop_up_personal_dossier_delete_confirmation);

		mDialogMessage.findViewById(R.id.delete_region_confirmation_button).setOnClickListener(this);
		mDialogMessage.findViewById(R.id.cancel_delete_operation_button).setOnClickListener(this);

		((TextView) mDialogMessage.findViewById(R.id.tvDialogMessage))
				.setText(R.string.kindergarden_queue_delete_confirmation_question);
	}

	/**
	 * This class represents a Holder pattern for the views of a list row.
	 */
	private class KindergardenQueueViewHolder {
		public TextView mKindergardenQueueLabels[];
		public TextView mKindergardenQueueDataTextViews[];
		public TextView mKindergardenQueueHeader;
		public TextView mErrorMessageTextView;
		public ImageView mCloseItemButton;
		public ViewSwitcher mViewSwitcher;

		public KindergardenQueueViewHolder(int length) {
			mKindergardenQueueLabels = new TextView[length];
			mKindergardenQueueDataTextViews = new TextView[length];
		}
	}

	/**
	 * requestProcessed is checked first, so queueExist matters only for processed requests.
	 * Returns true when a message was set.
	 */
	private boolean isCustomErrorMessageDisplayed(PreschoolInfo item, KindergardenQueueViewHolder viewHolder) {
		boolean errorMessageIsDisplayed = false;
		if (item.requestProcessed != true) {
			// display the generic error message "request processing"
			viewHolder.mErrorMessageTextView.setText(R.string.generic_request_processing_message);
			errorMessageIsDisplayed = true;
		} else if (item.queueExist != true) {
			// display the error message: region already exist in the queue
			viewHolder.mErrorMessageTextView
					.setText(R.string.error_message_add_preschool_queue_repeated_region);
			errorMessageIsDisplayed = true;
		}

		return errorMessageIsDisplayed;
	}

	/**
	 * This method deletes the pre-school region from the queue list.
	 * 
	 * @param view
	 */
	private void deletePreschoolQueue(View view) {

		ImageView buttonSelected = (ImageView) view;
		// The position is captured now for use in the asynchronous callback.
		final int position = (Integer) buttonSelected.getTag();

		// Dismissed in both the success and the error callback.
		mWaitingProgressBar = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.loading_popup));
		AccountData.deletePreschoolFromList(mContext,
				Integer.toString(getItem(position).id), new Response.Listener<ResponseInfo>() {
					@Override
					public void onResponse(ResponseInfo response) {
						if (response == null) {
							GlobalUtils.showErrorDialog(mContext
									.getString(R.string.dialog_technical_error), mContext);
						} else if (response.code != 100) {
							ServerInfoUtils.displayErrorMessages(mContext, response);
						} else {
							// remove the deleted item from the array (the index was saved in the tag)
							mPreschoolQueueList = ArrayUtils.remove(mPreschoolQueueList,
									position);
							notifyDataSetChanged();
						}
						mWaitingProgressBar.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mWaitingProgressBar.dismiss();
						GlobalUtils.handleHttpError(mContext, error);
					}
				});
		
	}
	
	/**
	 * This method allows to hide empty fields and their labels if data returned from the server contain empty values
	 * 
	 * @param field
	 *            a data field to hide if the value is null or empty
	 * @param labelField
	 *            a label of the data field to hide if the value of data is null or empty
	 * @param textField
	 *            a text field where a particular field is displayed
	 * @return true if the field is displayed
	 */
	private boolean hideNullValues(String field, TextView labelField, TextView textField) {
		boolean dataVisible;
		int fieldVisibility;
		// Null and empty strings are treated alike: label and value are both hidden, and false
		// tells the caller nothing was shown.
		if (field == null || field.isEmpty()) {
			fieldVisibility = View.GONE;
			dataVisible = false;
		} else {
			textField.setText(field);
			fieldVisibility = View.VISIBLE;
			dataVisible = true;
		}
		labelField.setVisibility(fieldVisibility);
		textField.setVisibility(fieldVisibility);
		return dataVisible;
	}
}
