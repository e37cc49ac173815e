/*
 * Lists newborn records under a title row. When there are no records, it shows an error message
 * row instead. The constructor inserts null placeholders into the caller's list, so positions line
 * up with rows. Each position maps to one of three view types, and only record rows are bound to
 * data through a holder.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.ChildrenListBuilder.NewBornListBuilder;
import com.prilaro.kazakhstan.egov.utils.DateUtils;

import java.util.ArrayList;

public class NewBornInformationAdapter extends BaseAdapter{


	/**
	 * A gender equal to this code gets the boy label; any other value gets the girl label.
	 */
	private static final String MALE_GENDER_CODE = "M";
	private Context mContext;
	private ArrayList<NewBornListBuilder> mBabyList;
	/**
	 * Computed before the placeholders are inserted and never updated afterwards.
	 */
	private boolean mBabyListIsEmpty;

	private class NewBornInformationHolder{
		private TextView mNewBornBirthDayTextView;
	}
	
	public NewBornInformationAdapter(Context context, ArrayList<NewBornListBuilder> babyList){
		mContext = context;
		mBabyList = babyList;
		// The passed list itself is changed. For 2 records it becomes [null, a, b], so records sit
		// at positions 1 and 2. An empty list becomes [null, null], giving a title row and an
		// error row.
		mBabyListIsEmpty = babyList.size() == 0;
		mBabyList.add(0, null);
		if(mBabyListIsEmpty)
			mBabyList.add(1, null);
	}

	@Override
	public int getCount() {
		return mBabyList == null ? 0 : mBabyList.size();
	}

	@Override
	public NewBornListBuilder getItem(int position) {
		return mBabyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Number of values in NewBornInformationTypeViewEnum
	 */
	@Override
	public int getViewTypeCount() {
		// Three view types let the ListView recycle each layout only into rows of the same kind.
		return NewBornInformationTypeViewEnum.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the title. Position 1 is the error row only when there were no
		// records. Every other position is a record.
		return (position == 0) ? NewBornInformationTypeViewEnum.NEW_BORN_LIST_TITLE.ordinal()
				: (position == 1 && mBabyListIsEmpty) ? NewBornInformationTypeViewEnum.NEW_BORN_LIST_ERROR_MESSAGE.ordinal()
						: NewBornInformationTypeViewEnum.NEW_BORN_LIST_DEFAULT.ordinal();
	}

	private enum NewBornInformationTypeViewEnum{
		NEW_BORN_LIST_TITLE, NEW_BORN_LIST_DEFAULT, NEW_BORN_LIST_ERROR_MESSAGE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewBornListBuilder newBornData = getItem(position);

		NewBornInformationHolder mHolder = null;

		// The title and error rows set their fixed text once, at inflation. They stay correct
		// because type-based recycling only hands them back to rows of the same type.
		if(convertView == null){
			if(getItemViewType(position) == NewBornInformationTypeViewEnum.NEW_BORN_LIST_DEFAULT.ordinal()){
				mHolder = new NewBornInformationHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_new_born_information, parent, false);
				mHolder.mNewBornBirthDayTextView = (TextView) convertView.findViewById(R.id.new_born_birth_day_text_view);
				convertView.setTag(mHolder);
			}else if(getItemViewType(position) == NewBornInformationTypeViewEnum.NEW_BORN_LIST_ERROR_MESSAGE.ordinal()){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_error_message, parent, false);
				TextView mMessageTextView = ((TextView)convertView.findViewById(R.id.error_message_text_view));
				mMessageTextView.setText(R.string.not_found_new_born_information);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_service_header, parent, false);
				TextView mTitleTextView = (TextView) convertView.findViewById(R.id.textView1);
				mTitleTextView.setText(R.string.title_new_born_list);
			}
		}
		else{
			// Only record rows carry a holder tag; the other row types are reused as they are.
			if(getItemViewType(position) == NewBornInformationTypeViewEnum.NEW_BORN_LIST_DEFAULT.ordinal())
				mHolder = (NewBornInformationHolder) convertView.getTag();
		}

		if(getItemViewType(position) == NewBornInformationTypeViewEnum.NEW_BORN_LIST_DEFAULT.ordinal()){
			// Record rows always hold a non-null item, because the null placeholders only appear
			// at title and error positions.
			String gender = newBornData.getGender().equals(MALE_GENDER_CODE) ? 
							mContext.getString(R.string.new_born_info_baby_boy_label)
							: mContext.getString(R.string.new_born_info_baby_girl_label);
	
			String birthdayDate = DateUtils.getFormattedDate(newBornData.birthDate, "dd.MM.yyyy");
	
			// The format string receives the date first and the gender label second.
			mHolder.mNewBornBirthDayTextView.setText(String.format(mContext.getString(R.string.new_born_info_generic_label), birthdayDate, gender));
		}
		return convertView;
	}

}
