/*
 * Shows an address array followed by all rows of a CabinetServicesAdapter as one list. Positions
 * below the address count bind addresses here, using view type 2 for a birth-place address and 3
 * for any other type. Later positions are forwarded to the services adapter after subtracting the
 * address count.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Address;
import com.prilaro.kazakhstan.egov.model.CatalogService;

/**
 * Muestra la lista de direcciones seguida de los servicios del adaptador de servicios.
 */
public class AddressListAdapter extends BaseAdapter{

	private Address[] mAddressList = null;
	private CabinetServicesAdapter servicesAdapter;
	private Context mContext = null;
	
	public AddressListAdapter( Context context,Address[] addressList, CabinetServicesAdapter servicesAdapter) {
		super();
		this.mContext = context;
		// A null list becomes an empty array, so the length reads below need no null check.
		this.mAddressList = (addressList==null)? new Address[]{}:addressList;
		this.servicesAdapter = servicesAdapter;
	}

	@Override
	public int getCount() {
		// For example 2 addresses and 5 services give 7 rows.
		return mAddressList.length + servicesAdapter.getCount();
	}

	@Override
	public Address getItem(int position) {
		return mAddressList[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return  servicesAdapter.getViewTypeCount() + 2;
	}
	
	public boolean isService(int position) {
		if(position <= mAddressList.length)
			return false;
		return true;
	}
	
	public CatalogService getService(int position) {
		// Shifts to the services adapter's own index: with 2 addresses, position 4 maps to service
		// 2.
		return servicesAdapter.getItem(position - mAddressList.length) ;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Same test as position >= length: with 2 addresses, position 2 becomes the services
		// adapter's item 0.
		if (position > (mAddressList.length-1)) {
			return servicesAdapter.getItemViewType(position - mAddressList.length);
		} else {
			Address address = mAddressList[position];
			// Compares the address type string with the enum constant's name, since the enum does
			// not override toString.
			return address.type.equals(AddressTypeEnum.BIRTH_PLACE.toString()) ? 2 : 3;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position > (mAddressList.length - 1))
			return servicesAdapter.getView(position - mAddressList.length, convertView, parent);
		Address currentAddress = getItem(position);
		AddressListViewHolder holder;
		int viewType = getItemViewType(position);
		
		if (convertView == null) {
			// The layout follows the view type, so a recycled row reaches here only for the same
			// type and its holder fits.
			if (viewType == 2)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_birth_place, parent, false);
			else
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_address, parent, false);
			holder = new AddressListViewHolder();
			holder.text1= (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (AddressListViewHolder) convertView.getTag();
		}
		
		holder.text1.setText(currentAddress.getString(mContext));
		
		return convertView;
	}
	
	class AddressListViewHolder{
		TextView text1;
	}
	
	private enum AddressTypeEnum{
		BIRTH_PLACE,
		REG_ADDRESS
	}

}
