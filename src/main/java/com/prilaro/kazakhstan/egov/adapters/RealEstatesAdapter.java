/*
 * Presents one list that begins with the user's real estates and continues with catalog services
 * taken from a CabinetServicesAdapter. Positions past the real estates are shifted by their count
 * and passed to that adapter for views, view types and items. A real-estate row fills its optional
 * fields and builds a localized address. Its map button geocodes the street address in an
 * AsyncTask, opens NearbyActivity on success, and shows an error dialog otherwise.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.NearbyActivity;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.RealEstate;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.List;
import java.util.Locale;

public class RealEstatesAdapter extends BaseAdapter {
    private Context mContext;
    private RealEstate[] mRealEstates;
    /**
     * This is set by each map-button click and dismissed by the GetAddressTask that the click
     * starts.
     */
    private ProgressDialog mWaitingProgressBar;

    private static class RealEstateViewHolder {
        TextView sAddress;
        TextView sAddressLabel;
        View sAddressLine;
        TextView sPostIndex;
        TextView sPostIndexLabel;
        View sPostIndexLine;
        TextView sCadastralNumber;
        TextView sCadastralNumberLabel;
        View sCadastralNumberLine;
        TextView sCorpusNumber;
        TextView sCorpusNumberLabel;
        View sCorpusNumberLine;
        ImageButton sShowMapButton;
    }


    /**
     * A null array is replaced by an empty one, so every length-based offset below works without
     * null checks.
     */
    public RealEstatesAdapter(Context c, RealEstate[] realEstates, CabinetServicesAdapter servicesAdapter) {
        mContext = c;
        mRealEstates = realEstates == null ? new RealEstate[0] : realEstates;
        mServicesAdapter = servicesAdapter;
    }

    @Override
    public int getCount() {
        // For example, with 3 real estates and 4 services the list has 7 rows.
        return mRealEstates.length + mServicesAdapter.getCount();
    }

    @Override
    public RealEstate getItem(int position) {
        return mRealEstates[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One view type is added for real-estate rows on top of the service types.
        return mServicesAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every real-estate row reports type 2. getView relies on this so that a recycled
        // convertView for such a row carries a RealEstateViewHolder tag.
        if (mRealEstates != null && position > mRealEstates.length - 1) {
            return mServicesAdapter.getItemViewType(position - mRealEstates.length);
        } else {
            return 2;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View res;

        // With 3 real estates, position 5 is passed to the services adapter as position 2.
        if (position > mRealEstates.length - 1) {
            res = mServicesAdapter.getView(position - mRealEstates.length, convertView, parent);
        } else {

            RealEstate realEstate = getItem(position);

            final RealEstateViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_real_estate, parent, false);
                holder = new RealEstateViewHolder();
                holder.sAddress = (TextView)convertView.findViewById(R.id.textViewAddress);
                holder.sShowMapButton = (ImageButton)convertView.findViewById(R.id.show_map_button);
                holder.sAddressLabel = (TextView)convertView.findViewById(R.id.address_label);
                holder.sAddressLine = convertView.findViewById(R.id.address_line);

                holder.sPostIndex = (TextView)convertView.findViewById(R.id.textViewPostIndex);
                holder.sPostIndexLabel = (TextView)convertView.findViewById(R.id.post_index_label);
                holder.sPostIndexLine = convertView.findViewById(R.id.post_index_line);
                holder.sCadastralNumber = (TextView)convertView.findViewById(R.id.textViewCadastralNumber);
                holder.sCadastralNumberLabel = (TextView)convertView.findViewById(R.id.cadastral_number_label);
                holder.sCadastralNumberLine = convertView.findViewById(R.id.cadastral_number_line);

                holder.sCorpusNumber = (TextView)convertView.findViewById(R.id.textViewCorpusNumber);
                holder.sCorpusNumberLabel = (TextView)convertView.findViewById(R.id.corpus_number_label);
                holder.sCorpusNumberLine = convertView.findViewById(R.id.corpus_number_line);

                // The listener is attached once per inflated row. It reads the row's position from
                // the button tag at click time, so it follows the row through recycling.
                holder.sShowMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View uiBlock) {

                        // To allow the user know that something is happening in async mode
                        mWaitingProgressBar = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_popup));
                        holder.sShowMapButton.setEnabled(false);

                        String address;
                        // To get the current address name and number of the real estate list item
                        if(mContext.getString(R.string.language).equals("RU")){
                            // The street name is used with the building number unless it is null
                            // or ".". In that case the address text is used instead.
                            if(mRealEstates[(Integer) uiBlock.getTag()].streetName.ruText != null && !mRealEstates[(Integer) uiBlock.getTag()].streetName.ruText.equals(".")){
                                address = mRealEstates[(Integer) uiBlock.getTag()].streetName.ruText + " " + mRealEstates[(Integer) uiBlock.getTag()].buildingNumber;
                            }else{
                                address = mRealEstates[(Integer) uiBlock.getTag()].address.ruText + " " + mRealEstates[(Integer) uiBlock.getTag()].buildingNumber;
                            }
                        }else{
                            if(mRealEstates[(Integer) uiBlock.getTag()].streetName.kkText != null && !mRealEstates[(Integer) uiBlock.getTag()].streetName.kkText.equals(".")){
                                address = mRealEstates[(Integer) uiBlock.getTag()].streetName.kkText + " " + mRealEstates[(Integer) uiBlock.getTag()].buildingNumber;
                            }else{
                                address = mRealEstates[(Integer) uiBlock.getTag()].address.kkText + " " + mRealEstates[(Integer) uiBlock.getTag()].buildingNumber;
                            }
                        }

                        GetAddressTask getAddressTask = new GetAddressTask();
                        getAddressTask.execute(address);

                        Handler keepProgressBar = new Handler();
                        // The button is re-enabled after 3000 ms whether or not the geocoding has
                        // finished.
                        keepProgressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // To enable the ui component after a certain time to avoid multiple clicks while fetching data
                                holder.sShowMapButton.setEnabled(true);
                            }
                        }, 3000);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (RealEstateViewHolder) convertView.getTag();
            }

            // The row may be recycled, so the button always gets the current position
            holder.sShowMapButton.setTag(position);

            // Each of these optional fields shows its label, text and line only when its value is
            // non-null.
            hideNullValues(realEstate.postIndex, holder.sPostIndexLabel, holder.sPostIndex, holder.sPostIndexLine);
            hideNullValues(realEstate.cadastralNumber, holder.sCadastralNumberLabel, holder.sCadastralNumber, holder.sCadastralNumberLine);
            hideNullValues(realEstate.corpusNumber, holder.sCorpusNumberLabel, holder.sCorpusNumber, holder.sCorpusNumberLine);

            // Add the flatNumber to the address data
            StringBuilder addressValue = new StringBuilder();
            // The address text always comes first, followed by the street, building and flat where
            // each is non-null. For example, an address "X", street "Y", building "5" and no flat
            // give "X, Y, 5".
            if(mContext.getString(R.string.language).equals("RU")){
                addressValue.append(realEstate.address.ruText);
                if (realEstate.streetName.ruText != null) addressValue.append(", " + realEstate.streetName.ruText);
                if (realEstate.buildingNumber != null) addressValue.append(", " + realEstate.buildingNumber);
                if (realEstate.flatNumber != null) addressValue.append(", " + realEstate.flatNumber);
            }else{
                addressValue.append(realEstate.address.kkText);
                if (realEstate.streetName.kkText != null) addressValue.append(", " + realEstate.streetName.kkText);
                if (realEstate.buildingNumber != null) addressValue.append(", " + realEstate.buildingNumber);
                if (realEstate.flatNumber != null) addressValue.append(", " + realEstate.flatNumber);
            }

            holder.sAddress.setText(addressValue.toString());

            // The address label and line are hidden when the built address text is empty.
            if(holder.sAddress.getText().equals("")) {
                holder.sAddressLabel.setVisibility(View.GONE);
                holder.sAddressLine.setVisibility(View.GONE);
            }

            res = convertView;
        }

        return res;
    }

    /**
     * Shows the three views and sets the text for a non-null value, and hides all three for null.
     */
    private void hideNullValues(String dataValue, TextView fieldLabel, TextView fieldText, View fieldLine){
        if(dataValue == null){
            fieldLabel.setVisibility(View.GONE);
            fieldText.setVisibility(View.GONE);
            fieldLine.setVisibility(View.GONE);

        }else{
            fieldLabel.setVisibility(View.VISIBLE);
            fieldText.setVisibility(View.VISIBLE);
            fieldLine.setVisibility(View.VISIBLE);

            fieldText.setText(dataValue);
        }
    }

    /**
     * Takes a list position and subtracts the real-estate count to reach the services adapter's
     * own index.
     */
    public CatalogService getService(int position) {
        return mServicesAdapter.getItem(position - mRealEstates.length);
    }

    /**
     * Uses the same boundary as getView: positions from mRealEstates.length onward are services.
     */
    public boolean isService(int position) {
        return position > mRealEstates.length - 1;
    }

    private CabinetServicesAdapter mServicesAdapter;

    /**
     * Geocodes an address string off the main thread and then, on the main thread, opens the map
     * or reports failure.
     */
    private class GetAddressTask extends AsyncTask<String, Void, double[]> {

        private String address = "";

        @Override
        protected double[] doInBackground(String... strings) {
            Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());

            List<Address> addresses = null;

            this.address = strings[0];
            try {
                // Asks for at most one match. Any exception is swallowed and leaves addresses
                // null, which yields a null result.
                addresses = geoCoder.getFromLocationName(address, 1);
            } catch (Exception e) {  }
            double[] res = null;
            if (addresses != null && addresses.size() > 0) {
                Address addr = addresses.get(0);
                res = new double[] {addr.getLatitude(), addr.getLongitude()};
            }

            return res;
        }

        @Override
        protected void onPostExecute(double[] result) {
            // A two-element [latitude, longitude] result opens NearbyActivity with the searched
            // address. A null result shows the address-not-found dialog, and the progress dialog
            // is dismissed in both cases.
            if (result != null && result.length == 2) {


                Intent intent;
                intent = new Intent(mContext, NearbyActivity.class);

                intent.putExtra(ExtrasUtils.EXTRA_MARKER_ADDRESS, address);
                intent.putExtra(ExtrasUtils.EXTRA_MARKER_LAT_LNG, result);
                mContext.startActivity(intent);
            }else{
                // To inform if the address cannot be found
                GlobalUtils.showErrorDialog(mContext.getString(R.string.address_not_found), mContext);
            }
            // To disable the waiting dialog
            mWaitingProgressBar.dismiss();
        }
    }
}
