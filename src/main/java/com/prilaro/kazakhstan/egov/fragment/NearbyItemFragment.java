/*
 * Shows the details of one Place taken from the fragment arguments: name, address, coordinates,
 * city and a tappable row for each phone entry. Tapping a row asks for confirmation and then opens
 * the dialer. For service-center places it can also show a button that starts the SR_06 service
 * activity with the center's address and code. All content is built once in onCreateView, and the
 * fragment keeps nothing beyond the place and its view references.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ServiceSR06Activity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.model.Place;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

public class NearbyItemFragment extends BaseFragment {

    private Place place;
    private TextView mNameText,
            mAdressText,
            mLatText,
            mLongText,
            mIdText,
            mCityText;

    private ButtonWithLoader mNextButton;

    /**
     * Returns the fragment with an empty argument bundle. onCreateView reads a serialized Place
     * under EXTRA_PLACE from getArguments(), so the caller must add it before the view is created.
     */
    public static NearbyItemFragment newInstance() {
        NearbyItemFragment fragment = new NearbyItemFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_nearby_item, container, false);
        Bundle bundle = getArguments();
        // The place, its phone string and its search key are used below without null checks, so
        // all of them must be present.
        place = (Place) bundle.getSerializable(ExtrasUtils.EXTRA_PLACE);

        mIdText = (TextView) view.findViewById(R.id.id_textView);
        mNameText = (TextView) view.findViewById(R.id.name_textView);
        mAdressText = (TextView) view.findViewById(R.id.address_textView);
        mLatText = (TextView) view.findViewById(R.id.lat_textView);
        mLongText = (TextView) view.findViewById(R.id.long_textView);
        mCityText = (TextView) view.findViewById(R.id.city_textView);
        LinearLayout phoneLayout = (LinearLayout)view.findViewById(R.id.layout_phone);
        // Spaces are stripped before splitting on semicolons, so "7 727 111;8 800" gives the rows
        // "7727111" and "8800". A trailing semicolon adds no row, but an empty phone string still
        // gives one row with an empty number.
        String[] phones = place.getPhone().replace(" ", "").split(";");
        for (int i=0; i < phones.length; i++) {
            // Each row is inflated without a parent and added to layout_phone at the end of the
            // iteration. Its title is the title_phone text followed by the 1-based index.
            LinearLayout ll = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.nearby_item_phone_layout, null, false);
            ((TextView)ll.findViewById(R.id.phone_number_title)).setText(getString(R.string.title_phone) + " " + String.valueOf(i+1));
            ((TextView)ll.findViewById(R.id.phone_number)).setText(phones[i]);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read back from the tapped row because the loop index cannot be
                    // captured by this anonymous listener.
                    final String phoneNumber = ((TextView)v.findViewById(R.id.phone_number)).getText().toString();
                    final CustomDialog callDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
                    callDialog.setTitle(R.string.title_do_you_wish_to_call);
                    callDialog.setMessage(getActivity().getString(R.string.title_do_you_wish_to_call) + " "+phoneNumber+"?");
                    callDialog.show();
                    callDialog.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in, and the
                            // user still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
                            startActivity(intent);
                            callDialog.dismiss();
                        }
                    });
                }
            });
            phoneLayout.addView(ll);
        }

        mNextButton = (ButtonWithLoader)view.findViewById(R.id.next_button);
        // Only places with this search key make the button visible; for others the layout's
        // visibility applies. The click listener is attached either way.
        if (place.getSearchKey().equals("POPULATIONSERVICECENTERS")){
            mNextButton.setVisibility(View.VISIBLE);
        }
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (getActivity(), ServiceSR06Activity.class);
                // The title is passed as a string resource id, not as text. The service prefix
                // travels in a nested bundle under EXTRA_ACTIVITY_BUNDLE.
                intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, R.string.service_category_13_1_4);
                intent.putExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS, place.getDisplayAddress());
                intent.putExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE, place.getCode());

                Bundle b = new Bundle();
                b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_06.get());
                intent.putExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE, b);
                startActivity(intent);
            }
        });

        mIdText.setText(String.valueOf(place.getId()));

        mNameText.setText(place.getDisplayName());

        // The address label and value are toggled together, so the title never shows without an
        // address.
        if (place.getDisplayAddress()==null){
            mAdressText.setVisibility(View.GONE);
            view.findViewById(R.id.address_textView_title).setVisibility(View.GONE);
        } else {
            mAdressText.setVisibility(View.VISIBLE);
            view.findViewById(R.id.address_textView_title).setVisibility(View.VISIBLE);
            mAdressText.setText(place.getDisplayAddress());
        }

        mLatText.setText(String.valueOf(place.getLatitude()));

        mLongText.setText(String.valueOf(place.getLongitude()));

        mCityText.setText(place.getCity());

        // The id is filled in above, but both the value and its label stay hidden.
        mIdText.setVisibility(View.GONE);
        TextView idTitle = (TextView)view.findViewById(R.id.label_id_textView);
        idTitle.setVisibility(View.GONE);

        return view;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_button_back);
    }
}
