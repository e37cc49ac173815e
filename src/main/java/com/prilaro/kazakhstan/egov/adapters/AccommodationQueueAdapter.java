/*
 * Binds an array of accommodation queue records to list rows and lets the user delete a record
 * after confirming. Each row shows its region as a header, then either an error message or the
 * queue fields that have values, chosen through a ViewSwitcher. Each row's close button carries
 * its row position as a tag. onClick opens one shared confirmation dialog and remembers the
 * clicked button in mViewSaved. Confirming calls deleteAccommodationQueue, which reads the
 * position back, sends the delete request and, on result code 100, drops that item from the array
 * and refreshes the list. A progress dialog stays up until either request callback runs.
 */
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
import com.prilaro.kazakhstan.egov.model.AccommodationQueueInfo;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;

import org.apache.commons.lang3.ArrayUtils;

public class AccommodationQueueAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * May be null, which getCount reports as zero rows; after a successful delete it is replaced
	 * by a new array one element shorter.
	 */
	private AccommodationQueueInfo[] mAccommodationQueueList = null;
	private Context mContext =null;
	// Text Fields
	private static final int[] ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS = new int[] { R.id.category_textview,R.id.basis_of_application_textview,R.id.date_queuing_textview,R.id.queue_name_textview,R.id.position_textview };
	// Text Labels
	private static final int[] ACCOMMODATION_QUEUE_LABEL_IDS = new int[] {R.id.category_label_textview,R.id.basis_of_application_label_textview,R.id.date_queuing_label_textview,R.id.queue_name_label_textview,R.id.position_label_textview };
	/**
	 * Built once in the constructor and shared by all rows; its two buttons route back to onClick,
	 * which tells them apart by view id.
	 */
	private Dialog mDialogMessage;
	/**
	 * The close button clicked last; its tag holds the row position that deleteAccommodationQueue
	 * reads once the user confirms.
	 */
	private View mViewSaved;
	/**
	 * Shown when a delete request starts and dismissed in both the success and the error callback.
	 */
	private ProgressDialog mWaitingProgressBar;
	
	public AccommodationQueueAdapter(Context context, AccommodationQueueInfo[] list) {
		this.mContext = context;
		this.mAccommodationQueueList = list;
		// The dialog must exist before any row is bound, because onClick calls show on it as soon
		// as a close button is tapped.
		this.createCustomConfirmationMessage(context);
	}
	
	/** Crea el diálogo de confirmación para eliminar una cola de alojamiento */
	private void createCustomConfirmationMessage(Context context) {
		mDialogMessage = new Dialog(context);
		mDialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogMessage.setContentView(R.layout.message_pop_up_personal_dossier_delete_confirmation);
		// Both buttons use this adapter as listener, so the confirm and cancel branches of onClick
		// depend on these exact ids.
		mDialogMessage.findViewById(R.id.delete_region_confirmation_button).setOnClickListener(this);
		mDialogMessage.findViewById(R.id.cancel_delete_operation_button).setOnClickListener(this);
		((TextView) mDialogMessage.findViewById(R.id.tvDialogMessage)).setText(R.string.accommodation_queue_delete_confirmation_question);
	}

	@Override
	public int getCount() {
		return (mAccommodationQueueList == null) ? 0 : mAccommodationQueueList.length;
	}

	@Override
	public AccommodationQueueInfo getItem(int position) {
		return mAccommodationQueueList[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids of later rows shift down by one after a deletion
		// compacts the array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccommodationQueueInfo accommodationQueueData = getItem(position);
		AccommodationQueueViewHolder holder;
		// Inflate only when no recycled row is offered; the holder caches the lookups so rebinding
		// a reused row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_accommodation_queue, parent, false);
			holder = new AccommodationQueueViewHolder(ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS.length);

			// Index i of the data id array and of the label id array must name the same field, so
			// both arrays need the same length and order.
			for (int index=0; index<ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS.length; index ++){
				holder.mAccommodationQueueDataTextViews[index] =(TextView) convertView.findViewById(ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS[index]);
				holder.mAccommodationQueueLabels[index] =(TextView) convertView.findViewById(ACCOMMODATION_QUEUE_LABEL_IDS[index]);
			}
			holder.mAccommodationQueueHeader= (TextView) convertView.findViewById(R.id.region_textview);
			holder.mCloseItemButton = (ImageView)  convertView.findViewById(R.id.close_button );
			holder.mErrorMessageTextView =(TextView) convertView.findViewById(R.id.error_message_textview);

			holder.mViewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.viewSwitcher);
			convertView.setTag(holder);
		} else {
			holder = (AccommodationQueueViewHolder) convertView.getTag();
		}
		// La vista puede reutilizarse, la posicion se actualiza siempre
		holder.mCloseItemButton.setTag(position);
		
		holder.mAccommodationQueueHeader.setText(accommodationQueueData.regionName.getCurrentLanguageName(mContext));
		// Set on every bind, but it is always this adapter, so recycling a row cannot leave a
		// stale listener.
		holder.mCloseItemButton.setOnClickListener(this);
		
		boolean gotData = false;
		// Reset to child 0 on every bind, because a recycled row may still be showing child 1 from
		// the item it held before.
		holder.mViewSwitcher.setDisplayedChild(0);
		if(accommodationQueueData!= null) {
			// When an error message is shown, field binding is skipped and gotData stays false, so
			// the switcher stays on child 0.
			if(this.isCustomErrorMessageDisplayed(accommodationQueueData,holder)){
				gotData = false;
			}else{
				String dateQueuing;
				for (int index=0; index<ACCOMMODATION_QUEUE_DATA_TEXTVIEW_IDS.length; index ++){
					// The switch is keyed on the view's id rather than the loop index, so each
					// value reaches its own TextView whatever the array order.
					switch (holder.mAccommodationQueueDataTextViews[index].getId()) {
					case R.id.queue_name_textview:
						gotData|= this.hideNullValues(accommodationQueueData.queueName.getCurrentLanguageName(mContext),holder.mAccommodationQueueLabels[index],holder.mAccommodationQueueDataTextViews[index]);
						break;
					case R.id.category_textview:
						gotData |= this.hideNullValues(accommodationQueueData.category.getCurrentLanguageName(mContext),holder.mAccommodationQueueLabels[index],holder.mAccommodationQueueDataTextViews[index]);
						break;
					case R.id.basis_of_application_textview:
						gotData |= this.hideNullValues(accommodationQueueData.purpose.getCurrentLanguageName(mContext),holder.mAccommodationQueueLabels[index],holder.mAccommodationQueueDataTextViews[index]);
						break;
					case R.id.date_queuing_textview:
						// A queueDate of 0 counts as no date; null then hides the date label and
						// value through hideNullValues.
						dateQueuing = (accommodationQueueData.queueDate!=0)? DateUtils.getFormattedDate(accommodationQueueData.queueDate, "dd.MM.yyyy"):null;
						gotData |= this.hideNullValues(dateQueuing, holder.mAccommodationQueueLabels[index],holder.mAccommodationQueueDataTextViews[index]);
						break;
					case R.id.position_textview:
						gotData |= this.hideNullValues(accommodationQueueData.queuePosition, holder.mAccommodationQueueLabels[index],holder.mAccommodationQueueDataTextViews[index]);
						break;
					}
				}
			}

			// One non-empty field is enough: if only the category has text, gotData is true and
			// child 1 is displayed.
			if(gotData) holder.mViewSwitcher.setDisplayedChild(1);	
		}

		return convertView;
	}
	
	/**
	 * Verificar si los resultados muestran un mensaje de error personalizado, segun se requiera
	 * @param currentItem Informacion del item que se esta pintando de la lista
	 * @param holder Contiene los datos de los textviews y otros widgets
	 */
	private boolean isCustomErrorMessageDisplayed(AccommodationQueueInfo currentItem, AccommodationQueueViewHolder holder) {
		boolean errorMessageIsDisplayed= false;
		// Processing state is checked first, so an item with both flags false shows the processing
		// message, not the not-found one.
		if(!currentItem.requestProcessed){
			holder.mErrorMessageTextView.setText(R.string.generic_request_processing_message);
			errorMessageIsDisplayed= true;
		}else if(!currentItem.queueExist){
			holder.mErrorMessageTextView.setText(R.string.not_found_accommodation_queue);
			errorMessageIsDisplayed= true;
		}
		
		return errorMessageIsDisplayed;
	}
	
	/**
	 * Oculta los resultados de informacion vacios
	 * @param field Informacion de la persona
	 * @param labelField Etiqueta del campo a mostrar
	 * @param textField Campo a mostrarse
	 */
	private boolean hideNullValues(String field, TextView labelField, TextView textField){
		boolean gotData= false;
		int visibility;
		// A lone "-" counts as empty like null or "". For example "-" sets GONE and returns false,
		// while "5" sets the text, VISIBLE, and true.
		if((field!=null) && !field.isEmpty() && !field.equals("-")){
			textField.setText(field);
			visibility= View.VISIBLE;
			gotData= true;
		}else{
			visibility= View.GONE;
		}
		
		// Visibility is set in both directions, because a recycled row may carry GONE from an
		// earlier item; label and value always share one state.
		labelField.setVisibility(visibility);
		textField.setVisibility(visibility);
		
		return gotData;
	}
	
	@Override
	public void onClick(View view) {
		// Delete accommodation queue
		if(view.getId() == R.id.delete_region_confirmation_button){
			// The dialog closes before the request starts; the progress dialog then takes its
			// place.
			mDialogMessage.dismiss();
			this.deleteAccommodationQueue(mViewSaved);
		}
		// Close confirmation dialog
		else if(view.getId() == R.id.cancel_delete_operation_button){
			mDialogMessage.dismiss();
		}
		// Open delete dialog (Accommodation queue id is required)
		else if((view.getId() == R.id.close_button)){
			// The clicked button is stored, so its position tag is still at hand when the confirm
			// button fires later.
			mDialogMessage.show();
			mViewSaved = view;
		}
	}

	/**
	 * Eliminar una cola de alojamiento
	 * @param view el boton seleccionado para eliminar la cola
	 */
	private void deleteAccommodationQueue(View view) {
		ImageView buttonSelected = (ImageView) view;
		// The position is read when the user confirms, and is final so both callbacks use the same
		// index.
		final int position= (Integer) buttonSelected.getTag();
		
		mWaitingProgressBar = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_popup));
		AccountData.deleteAccommodationQueue(mContext, Integer.toString(this.getItem(position).id), new Response.Listener<ResponseInfo>() {
			@Override
			public void onResponse(ResponseInfo responseInfo) {
				if (responseInfo == null) {
					GlobalUtils.showErrorDialog(mContext.getString(R.string.dialog_technical_error), mContext);
				} else {
					// Only code 100 counts as success; any other code is passed to ServerInfoUtils
					// to show the server's messages.
					if (responseInfo.code != 100) {
						ServerInfoUtils.displayErrorMessages(mContext, responseInfo);
					} else {
						// ArrayUtils.remove returns a new array without that index;
						// notifyDataSetChanged rebinds the rows, which retags the close buttons
						// with their new positions.
						mAccommodationQueueList = ArrayUtils.remove(mAccommodationQueueList,position);
						notifyDataSetChanged();
					}
				}
				// Reached after a null response, an error code or a success alike, so the progress
				// dialog always closes.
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
	 * Caches one row's widgets; the label and data arrays are filled in the same index order as
	 * the two id arrays.
	 */
	private class AccommodationQueueViewHolder {
		public TextView mAccommodationQueueHeader;
		public TextView[] mAccommodationQueueLabels;
		public TextView[] mAccommodationQueueDataTextViews;
		public ImageView mCloseItemButton;
		public TextView mErrorMessageTextView;
		public ViewSwitcher mViewSwitcher;

		public AccommodationQueueViewHolder(int numFields) {
			mAccommodationQueueLabels= new TextView[numFields];
			mAccommodationQueueDataTextViews= new TextView[numFields];
		}
	}
}
