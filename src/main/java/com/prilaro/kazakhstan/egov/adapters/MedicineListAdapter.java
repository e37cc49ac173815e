package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Medicine;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Basket of Medicine rows, with a size limit. Every add and successful remove is reported to
 * mCallback, so the callback must not be null.
 */
public class MedicineListAdapter extends BaseAdapter{
	public interface MedicineListAdapterInterface{
		public static final int ADDED = 1;
		public static final int REMOVED = 2;
		/**
		 * Notifies that a com.prilaro.kazakhstan.egov.model.Medicine was added or removed
		 * 
		 * @param medicine com.prilaro.kazakhstan.egov.model.Medicine added or removed
		 * @param type ADDED or REMOVED
		 */
		public void contentChanged(Medicine medicine, int type);
	}
	
	private MedicineListAdapterInterface mCallback;
	private Context mContext;
	private ArrayList<Medicine> mMedicines;
	private boolean removeMedicinesEnable;
	private int mLimit;
	private boolean mShowPrice;
	private boolean mShowDeleteButton;

	private static class MedicineViewHolder{
		TextView sMedicineName;
		TextView sMedicineAmount;
		ImageView sRemove;
	}
	
	public MedicineListAdapter(Context c, MedicineListAdapterInterface callback, int limit, boolean showPrice, boolean showDeleteButton){
		this(c, callback, new ArrayList<Medicine>(), limit, showPrice, showDeleteButton);
	}
	
	/**
	 * Arrays.asList gives a fixed-size list. Copying it into a new ArrayList lets add() and
	 * remove() work on it.
	 */
	public MedicineListAdapter(Context c, MedicineListAdapterInterface callback, Medicine [] medicine, int limit, boolean showPrice, boolean showDeleteButton){
			this(c, callback, new ArrayList<Medicine>(Arrays.asList(medicine)), limit, showPrice, showDeleteButton);
	}
	
	/**
	 * The list is kept by reference, not copied. Changes made here show up in the caller's list,
	 * and getMedicines() returns this same instance.
	 */
	public MedicineListAdapter(Context c, MedicineListAdapterInterface callback, ArrayList<Medicine> medicines, int limit, boolean showPrice, boolean showDeleteButton){
		mCallback = callback;
		mContext = c;
		mMedicines = medicines;
		removeMedicinesEnable = true;
		mLimit = limit;
		mShowPrice = showPrice;
		mShowDeleteButton = showDeleteButton;
	}
	
	public int getCount() {
		return mMedicines.size();
	}

	public Medicine getItem(int position) {
		return mMedicines.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * The limit is not checked here. Callers are expected to ask limitReached() before adding. The
	 * adapter refreshes first, then notifies the callback.
	 */
	public void add(final Medicine medicine){
		mMedicines.add(medicine);
		notifyDataSetChanged();
		mCallback.contentChanged(medicine, MedicineListAdapterInterface.ADDED);
	}

	/**
	 * Vérifie si la limite de panier est atteinte
	 * 
	 * @return true si la limite est atteinte, false
	 *         sinon
	 */
	public boolean limitReached() {
		// For example, with a limit of 3, a basket of 3 or more items counts as full. A limit of 0
		// or less is always reached.
		return mMedicines.size() >= mLimit;
	}

	public void remove(final int pos) {
		if(removeMedicinesEnable){
			// The callback receives the element that was actually removed. A pos outside 0..size-1
			// throws IndexOutOfBoundsException before any notification.
			mCallback.contentChanged(mMedicines.remove(pos), MedicineListAdapterInterface.REMOVED);
			notifyDataSetChanged();
		}else{
			// While removal is disabled, the list stays unchanged and the callback is not called.
			// Only a toast is shown.
			Toast.makeText(mContext, mContext.getString(R.string.unable_to_remove), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Medicine medicine = getItem(position);
		MedicineViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_medicine, parent, false);
			holder = new MedicineViewHolder();
			holder.sMedicineName = (TextView) convertView.findViewById(R.id.medicine_name_textview);
			holder.sMedicineAmount = (TextView) convertView.findViewById(R.id.medicine_amount_textview);
			holder.sRemove = (ImageView) convertView.findViewById(R.id.imageViewRemove);
			convertView.setTag(holder);
		} else {
			holder = (MedicineViewHolder) convertView.getTag();
		}

		// Recycled rows keep their old text, visibility and listener, so every field is set again
		// on each bind.
		holder.sMedicineName.setText(medicine.name);
		holder.sMedicineAmount.setText(medicine.getAmount(mContext));
		holder.sMedicineAmount.setVisibility(mShowPrice ? View.VISIBLE : View.GONE);
		holder.sRemove.setVisibility(mShowDeleteButton ? View.VISIBLE : View.GONE);
		// The listener captures this bind's position. It is replaced each time the row is reused
		// for another position.
		holder.sRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remove(position);
			}
		});

		return convertView;
	}

	/**
	 * @return la liste des ids en format json des
	 *         com.prilaro.kazakhstan.egov.model.Medicine présent dans le panier
	 */
	public JSONArray getAllMedicinesIDS() {
		final JSONArray ids = new JSONArray();
		for (int i = 0; i < mMedicines.size(); ++i) {
			// IDs keep the basket order. Duplicates are kept.
			ids.put(mMedicines.get(i).id);
		}
		return ids;
	}

	/**
	 * Permet activer ou pas les bouton remove des items
	 * 
	 * @param b si true permet l'utilisateur de supprimer des
	 *            Medicine une à une
	 */
	public void setEnableRemoveButton(boolean b){
		removeMedicinesEnable = b;
	}
	
	/**
	 * Renvoi si le panier contient le Medicine en temps
	 * que paramètre
	 * 
	 * @param medicine com.prilaro.kazakhstan.egov.model.Medicine que l'on cherche à
	 *            vérifier.
	 * @return true si medicine est dans le panier, false
	 *         sinon
	 */
	public boolean hasMedicine(final Medicine medicine){
		for(Medicine m : mMedicines){
			// Matching uses name only, so two Medicine objects with the same name count as the
			// same entry.
			if(m.name.equals(medicine.name)){
				return true;
			}
		}
		return false;
	}

	public int getLimit() {
		return mLimit;
	}

	public ArrayList<Medicine> getMedicines() {
		return mMedicines;
	}
}
