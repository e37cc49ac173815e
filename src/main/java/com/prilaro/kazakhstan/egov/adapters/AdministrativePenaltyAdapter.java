/*
 * Binds administrative penalty records to list rows, where each field is a label, a value and a
 * separator line. Each triple is hidden as a whole when its value is empty. Text fields come from
 * the item's getters and dates are formatted as dd.MM.yyyy. A date of 0 counts as missing. The
 * three amounts are printed with Float.toString. A null item is replaced by an empty record, so
 * every row still runs through the same hiding logic.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.AdministrativePenaltyBuilder;
import com.prilaro.kazakhstan.egov.model.AdministrativePenaltyBuilder.AdministrativePenaltyInfo;
import com.prilaro.kazakhstan.egov.utils.DateUtils;

public class AdministrativePenaltyAdapter extends BaseAdapter{

	/**
	 * May be null, which getCount reports as zero rows.
	 */
	private AdministrativePenaltyInfo[] mAdministrativePenaltyList = null;
	private Context mContext =null;
	
	/**
	 * Index i of the text, line and label id arrays must refer to the same field; the three arrays
	 * run in parallel.
	 */
	private static final int[] ADMINISTRATIVE_PENALTY_TEXTVIEW_IDS = new int[] {R.id.organ_revealing_violation_textview,R.id.material_number_textview,R.id.protocol_number_textview,R.id.date_protocol_textview,R.id.qualification_violation_textview,R.id.date_of_detection_violation_textview,R.id.penalty_amount_imposed_textview,R.id.payment_amount_imposed_textview,R.id.unpaid_penalty_balance_textview };
	private static final int[] ADMINISTRATIVE_PENALTY_LINE_IDS= new int[] {R.id.organ_revealing_violation_line,R.id.material_number_line,R.id.protocol_number_line,R.id.date_protocol_line,R.id.qualification_violation_line,R.id.date_of_detection_violation_line,R.id.penalty_amount_imposed_line,R.id.payment_amount_imposed_line,R.id.unpaid_penalty_balance_line };
	private static final int[] ADMINISTRATIVE_PENALTY_LABEL_IDS = new int[] {R.id.organ_revealing_violation_label_textview,R.id.material_number_label_textview,R.id.protocol_number_label_textview,R.id.date_protocol_label_textview,R.id.qualification_violation_label_textview,R.id.date_of_detection_violation_label_textview,R.id.penalty_amount_imposed_label_textview,R.id.payment_amount_imposed_label_textview,R.id.unpaid_penalty_balance_label_textview};
	public AdministrativePenaltyAdapter(Context context, AdministrativePenaltyInfo[] list) {
		this.mContext = context;
		this.mAdministrativePenaltyList = list;	}

	@Override
	public int getCount() {
		return (mAdministrativePenaltyList == null) ? 0 : mAdministrativePenaltyList.length;
	}

	@Override
	public AdministrativePenaltyInfo getItem(int position) {
		return mAdministrativePenaltyList[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so no row can be told apart from another by its id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdministrativePenaltyInfo administrativePenaltyData = getItem(position);
		AdministrativePenaltyViewHolder holder;
		// Widgets are looked up only when a row is first inflated; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_administrative_penalty, parent, false);
			holder = new AdministrativePenaltyViewHolder(ADMINISTRATIVE_PENALTY_TEXTVIEW_IDS.length);

			for (int index=0; index<ADMINISTRATIVE_PENALTY_TEXTVIEW_IDS.length;index++) {
				holder.mAdministrativePenaltyTextFields[index]= (TextView) convertView.findViewById(ADMINISTRATIVE_PENALTY_TEXTVIEW_IDS[index]);
				holder.mAdministrativePenaltyLabels[index]= (TextView) convertView.findViewById(ADMINISTRATIVE_PENALTY_LABEL_IDS[index]);
				holder.mAdministrativePenaltyLineFields[index]= (View) convertView.findViewById(ADMINISTRATIVE_PENALTY_LINE_IDS[index]);
			}
			convertView.setTag(holder);
		} else {
			holder = (AdministrativePenaltyViewHolder) convertView.getTag();
		}
		
		// An empty record stands in for a null item, so its unset fields hide their rows instead
		// of throwing on a null receiver.
		if(administrativePenaltyData == null) administrativePenaltyData= (new AdministrativePenaltyBuilder().new AdministrativePenaltyInfo());
		for (int index=0; index<holder.mAdministrativePenaltyTextFields.length;index++) {
			// Values are matched to widgets by view id, so any order in the id arrays still puts
			// each value in its own TextView.
			switch (holder.mAdministrativePenaltyTextFields[index].getId()) {
			case R.id.organ_revealing_violation_textview:
				this.hideNullValues(administrativePenaltyData.getOffenceOrg(), holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			case R.id.material_number_textview:
				this.hideNullValues(administrativePenaltyData.getActNum(), holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			case R.id.protocol_number_textview:
				this.hideNullValues(administrativePenaltyData.getProtocolNum(), holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			case R.id.date_protocol_textview:
				// A protocolDate of 0 becomes null and hides the row; any other value is shown as
				// dd.MM.yyyy.
				String dataAux= ((administrativePenaltyData.protocolDate)==0)? null : DateUtils.getFormattedDate(administrativePenaltyData.protocolDate,"dd.MM.yyyy");
				this.hideNullValues(dataAux, holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			case R.id.qualification_violation_textview:
				this.hideNullValues(administrativePenaltyData.getQualification(), holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			case R.id.date_of_detection_violation_textview:
				dataAux= ((administrativePenaltyData.penaltyDate)==0)? null : DateUtils.getFormattedDate(administrativePenaltyData.penaltyDate,"dd.MM.yyyy");
				this.hideNullValues(dataAux,holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			case R.id.penalty_amount_imposed_textview:
				// Float.toString never returns null or empty, so the amount rows always show: a
				// penalty of 0 appears as "0.0".
				dataAux= Float.toString(administrativePenaltyData.penaltySize);
				this.hideNullValues(dataAux,holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			case R.id.payment_amount_imposed_textview:
				dataAux= Float.toString(administrativePenaltyData.paymentSize);
				this.hideNullValues(dataAux,holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			case R.id.unpaid_penalty_balance_textview:
				dataAux= Float.toString(administrativePenaltyData.balanceSize);
				this.hideNullValues(dataAux,holder.mAdministrativePenaltyLabels[index],holder.mAdministrativePenaltyTextFields[index],holder.mAdministrativePenaltyLineFields[index]);
				break;
			}
		}

		return convertView;
	}

	/**
	 * Oculta los resultados de informacion vacios
	 * @param field Informacion de la persona
	 * @param labelField Etiqueta del campo a mostrar
	 * @param textField Campo a mostrarse
	 * @param lineField Linea separadora del campo
	 */
	private void hideNullValues(String field, TextView labelField, TextView textField, View lineField){
		int visibility;
		
		// Only null or an empty string hides a field; any other text, including "-", is shown.
		if((field!=null) && !field.isEmpty()){
			textField.setText(field);
			visibility= View.VISIBLE;
		}else{
			visibility= View.GONE;
		}
		
		// Label, value and line share one visibility and are reset on every bind, so recycled rows
		// never keep an earlier item's state.
		labelField.setVisibility(visibility);
		textField.setVisibility(visibility);
		lineField.setVisibility(visibility);
	}
	
	
	private class AdministrativePenaltyViewHolder {
		public TextView[] mAdministrativePenaltyTextFields;
		public TextView[] mAdministrativePenaltyLabels;
		public View[] mAdministrativePenaltyLineFields;

		/**
		 * All three arrays get the field count from the text id array and are filled by the loop
		 * in getView.
		 */
		public AdministrativePenaltyViewHolder(int size){
			mAdministrativePenaltyTextFields= new TextView[size];
			mAdministrativePenaltyLabels= new TextView[size];
			mAdministrativePenaltyLineFields= new View[size];
		}
	}
}
