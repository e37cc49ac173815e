/*
 * Drives a form where the user gives a contact phone, region, medical organization, attachment
 * reason and address, then hands those values to the signing button as JSON. onCreateView starts
 * three requests at once: the region list, the reason list and the user's registered address.
 * Picking a region loads that region's medical organizations, and picking an organization re-opens
 * the reason picker. Each response and each choice stores ids in the ...ToSend fields and calls
 * validateForm, which enables the continue button only when every value is set and the phone
 * matches its pattern. onStop cancels requests by the service prefix tag, and onStart re-issues
 * whichever had not completed. A shared flag lets only the first failed dictionary request show an
 * error and close the activity.
 */
package com.prilaro.kazakhstan.egov.fragment.s703;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.AreaDictionary;
import com.prilaro.kazakhstan.egov.model.AreaForAddressChangingDictionary;
import com.prilaro.kazakhstan.egov.model.MedicalOrganizationDictionary;
import com.prilaro.kazakhstan.egov.model.ReasonDictionary;
import com.prilaro.kazakhstan.egov.model.UserPersonalDetails;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for ButtonSignService: the interface methods at the end supply the
 * request body and the IIN, and all three signing paths share getParamsForEDS.
 */
public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface, View.OnClickListener {

    //declare variables
    //ui
    private EditText mContactNumberTextView;
    private TextView mAddressTextView;
    private ButtonWithLoader mAddressButton;
    private ButtonSignService mContinueButton;
    private MGOVPicker mAdressPicker, mMedicalPicker, mRegionPicker, mReasonPicker;
    private CustomDialog mRegionDialog, mMedicalDialog, mReasonDialog, mAddressDialog;
    private EditText mHouseTextView;
    private TextView warningNumber;
    private TextView warningRegion;
    private TextView mMedicalTextView, mReasonTextView;

    //other
    private final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");
    /**
     * Shared by every dictionary error listener. The first failure sets it, so later failures from
     * the parallel requests show no second error dialog.
     */
    private boolean mErrorHasOccured;
    /**
     * Set when onStop cancels pending requests, so onStart can issue again the ones that had not
     * finished.
     */
    private boolean mRequestsCancelled;

    private Calendar startTime = Calendar.getInstance();
    /**
     * Holds the last address response. processUserAddress edits this same object in place, so its
     * string fields keep the ", " suffixes added there.
     */
    private UserPersonalDetails userPersonalDetails;
    //sendValues
    private String addressToSend;
    private String houseToSend;
    private String regionToSend;
    /**
     * Holds -1 when no region is chosen. A fresh fragment holds 0 until the region list arrives
     * and fillData sets it to -1.
     */
    private long regionIdToSend;
    /**
     * Holds -1 when no organization is chosen. It is reset whenever the region or the organization
     * list changes.
     */
    private long medicalIdToSend;
    /**
     * Stays null until the reason list first arrives, then holds "" until a reason is picked.
     * onStart uses null to tell that the list never loaded.
     */
    private String reasonIdToSend;
    /**
     * Refreshed from preferences in onStart and from the edit text in validateForm.
     * getParamsForEDS sends it.
     */
    private String numberToSend;


    /**
     * Arguments are stored through setArguments, so they survive the fragment being recreated by
     * the system.
     */
    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty rather than null, so the isEmpty calls in requestUserAddress and onStart
        // don't fail before an address is known.
        addressToSend = "";
        regionToSend = "";
        mErrorHasOccured = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is being rebuilt and its requests are issued below, so there is nothing pending
        // to re-issue.
        mRequestsCancelled = false;
        mRegionDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mMedicalDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mReasonDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        View view = inflater.inflate(R.layout.fragment_service_7_03_request, container, false);
        warningNumber = (TextView) view.findViewById(R.id.warning_text_number);
        warningRegion = (TextView) view.findViewById(R.id.warning_text_region);
        mContactNumberTextView = (EditText) view.findViewById(R.id.contact_number_edittext);
        mContactNumberTextView.addTextChangedListener(mTextWatcher);

        mAddressTextView = (TextView) view.findViewById(R.id.address);
        mAddressTextView.setVisibility(TextView.VISIBLE);
        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        mContinueButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        // Stays disabled until validateForm finds every field filled.
        mContinueButton.setEnabled(false);
        String text = getString(R.string.next);
        mContinueButton.setText(text);

        mAddressButton = (ButtonWithLoader) view.findViewById(R.id.change_address_button);
        mAddressButton.setOnClickListener(this);
        // The loader runs until the address request answers. Both its success and error paths turn
        // it off.
        mAddressButton.toggleLoader(true);
        mAddressButton.setVisibility(View.VISIBLE);

        mHouseTextView = (EditText) view.findViewById(R.id.house_picker);
        mHouseTextView.setVisibility(View.GONE);

        mHouseTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The house field is hidden (GONE) in this form, and houseToSend is not part of
                // getParamsForEDS.
                houseToSend = mHouseTextView.getText().toString();
                validateForm();
            }
        });

        mAdressPicker = (MGOVPicker) view.findViewById(R.id.change_adress_egov_picker);
        mAdressPicker.setVisibility(View.GONE);
        mAddressDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mAdressPicker.bindDialog(mAddressDialog);
        mAdressPicker.setEnabled(true);
        mAddressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each time the dialog opens, the drill-down restarts from id 1 with an empty name
                // prefix, so earlier choices are dropped.
                getAddresses((CustomDialog) dialog, 1, "");
            }
        });

        mRegionPicker = (MGOVPicker) view.findViewById(R.id.state_button);
        mRegionPicker.bindDialog(mRegionDialog);
        // The region picker is enabled only when fillData's response arrives. The medical and
        // reason pickers wait likewise.
        mRegionPicker.setEnabled(false);

        mMedicalPicker = (MGOVPicker) view.findViewById(R.id.medical_picker);
        mMedicalPicker.bindDialog(mMedicalDialog);
        mMedicalPicker.setEnabled(false);

        mReasonPicker = (MGOVPicker) view.findViewById(R.id.reason_picker);
        mReasonPicker.bindDialog(mReasonDialog);
        mReasonPicker.setEnabled(false);

        mMedicalTextView = (TextView) view.findViewById(R.id.medical_textview);
        mReasonTextView = (TextView) view.findViewById(R.id.reason_textview);

        mAdressPicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard when focus leaves the address picker.
                if (!hasFocus) hideKeyboard(v);
            }
        });

        // The medical and reason rows stay hidden until a region is picked and its organization
        // list arrives.
        mMedicalTextView.setVisibility(View.GONE);
        mMedicalPicker.setVisibility(View.GONE);
        mReasonTextView.setVisibility(View.GONE);
        mReasonPicker.setVisibility(View.GONE);

        // The three requests run in parallel, and any of them may answer first.
        fillData();
        GetReasonAttachment();
        requestUserAddress();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start. setText fires mTextWatcher, which formats the number and calls
        // validateForm.
        numberToSend = SharedPreferencesUtils.getPhoneNumber(getActivity());
        mContactNumberTextView.setText(numberToSend);
        // Re-issues only the requests whose results are still missing after onStop cancelled the
        // queue.
        if (mRequestsCancelled) {
            mRequestsCancelled = false;
            // A still-disabled region picker means the region list never arrived. Otherwise, if a
            // region was chosen but its organization list did not arrive, only that list is
            // fetched again.
            if (!mRegionPicker.isEnabled()) fillData();
            else if (regionIdToSend != -1 && !mMedicalPicker.isEnabled()) GetMedicalOrganization(regionIdToSend);
            if (reasonIdToSend == null) GetReasonAttachment();
            if (addressToSend.isEmpty()) requestUserAddress();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every pending request tagged with this service's prefix, so no callback reaches
        // views while the fragment is stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P7_03.get());
        mRequestsCancelled = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also cancels requests tagged "pc". This tag is used nowhere else in this fragment.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P7_03.get());
        // Marks region and organization as unchosen again, so a rebuilt view begins with the
        // continue button off.
        regionIdToSend = -1;
        medicalIdToSend = -1;
    }

    private void requestUserAddress() {
        // Reuses the address already known, either from an earlier response or from
        // setAddressText, without a network call.
        if (!addressToSend.isEmpty()) {
            mAddressTextView.setText(addressToSend);
            mAdressPicker.setText(addressToSend);
            mAddressButton.toggleLoader(false);
        } else {
            AccountData.getUserAddress(getActivity(), ServicePrefixEnum.P7_03.get(), new Response.Listener<UserPersonalDetails>() {
                @Override
                public void onResponse(UserPersonalDetails response) {
                    userPersonalDetails = response;
                    processUserAddress(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the address stays empty and the activity is not closed. onStart
                    // retries after the next stop.
                    mAddressTextView.setText("");
                    mAddressButton.toggleLoader(false);
                }
            });
        }
    }

    private void processUserAddress(UserPersonalDetails response) {
        // Any missing level of the response leaves the address blank and the button state
        // unchanged.
        if (response != null
                && response.info != null && response.info.person != null && response.info.person.registryAddress != null) {

            // Walks every declared field of the address object and rewrites it so the fields can
            // be concatenated. Fields that reflection can't read or write are skipped unchanged.
            Field[] fields = response.info.person.registryAddress.getClass().getDeclaredFields();
            for (Field item : fields) {
                try {
                    try {
                        if (!item.isSynthetic()) {
                            // For String fields, null becomes "", "flat" keeps its value as the
                            // last part, and every other string gets ", " appended.
                            if (item.getType().equals(String.class)) {
                                String value = (String) item.get(response.info.person.registryAddress);
                                if (item.get(response.info.person.registryAddress) == null)
                                    item.set(response.info.person.registryAddress, "");
                                else if (item.getName().equals("flat"))
                                    item.set(response.info.person.registryAddress, value);
                                else
                                    item.set(response.info.person.registryAddress, value + ", ");
                            } else {
                                // For non-String fields, null is replaced by an empty
                                // AddressDetails, so the name accesses below and in the
                                // concatenation don't hit null. A type mismatch is caught and
                                // logged.
                                if (item.get(response.info.person.registryAddress) == null)
                                    item.set(response.info.person.registryAddress, (new UserPersonalDetails()).new AddressDetails());


                                // Only country, region and district get their name normalised.
                                // Here a null name becomes "", and any other name gets ", "
                                // appended.
                                switch (item.getName()) {
                                    case "country":
                                        response.info.person.registryAddress.country.name =
                                                response.info.person.registryAddress.country.name == null ?
                                                        "" :
                                                        response.info.person.registryAddress.country.name + ", ";
                                        break;
                                    case "region":
                                        response.info.person.registryAddress.region.name =
                                                response.info.person.registryAddress.region.name == null ?
                                                        "" :
                                                        response.info.person.registryAddress.region.name + ", ";
                                        break;
                                    case "district":
                                        response.info.person.registryAddress.district.name =
                                                response.info.person.registryAddress.district.name == null ?
                                                        "" :
                                                        response.info.person.registryAddress.district.name + ", ";
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }


            // Each part now ends in ", " except flat. For example, country "K", region "R", a null
            // district, city "C", street "S", building "1", a null housing and flat "5" give "K,
            // R, C, S, 1, 5".
            addressToSend = response.info.person.registryAddress.country.name + response.info.person.registryAddress.region.name
                    + response.info.person.registryAddress.district.name + response.info.person.registryAddress.city
                    + response.info.person.registryAddress.street + response.info.person.registryAddress.building
                    + response.info.person.registryAddress.housing + response.info.person.registryAddress.flat;

            mAddressTextView.setText(addressToSend);
            mAdressPicker.setText(addressToSend);
            mAddressButton.toggleLoader(false);
            validateForm();

        } else {
            mAddressTextView.setText("");
            mAddressButton.toggleLoader(false);
        }
    }


    /**
     * Fills the dialog with the children of area id. Picking one recurses with that child's id and
     * the name extended by "child, ". A node with no children switches to the street list.
     */
    private void getAddresses(final CustomDialog dialog, long id, String name) {

        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(id),
                new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {

                        dialog.toggleDataLoading(false);
                        // An empty list means id is a leaf area, so the accumulated name becomes
                        // the street list's prefix.
                        if (response.size() == 0) {
                            StringBuilder b = new StringBuilder(name);
                            // Removes the trailing ", " that is added when an item is picked.
                            // For example, "A, B, " becomes "A, B". This needs name to be at
                            // least two characters long.
                            String fullAdressName = b.delete(b.length() - 2, b.length()).toString();
                            fillStreetBox(dialog, id, fullAdressName + ", ");
                        } else {
                            dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(final AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                                    // For example, name "" and a pick of "X" give "X, ". A further
                                    // pick of "Y" gives "X, Y, ".
                                    getAddresses(dialog, response.get(arg2).id, name + response.get(arg2).toString() + ", ");
                                }
                            }, true);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog and the activity immediately, with no close-button callback,
                // unlike the other error listeners.
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    validateForm();
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    GlobalUtils.handleHttpError(getActivity(), error);
                    getActivity().finish();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        // The change-address button opens ChangeAddressFragment over the container and adds it to
        // the back stack, so Back returns here.
        switch (v.getId()) {
            case R.id.change_address_button:
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null)
                        .add(R.id.container, ChangeAddressFragment.newInstance(this)).commit();
                break;

            default:
                break;
        }
    }

    /**
     * Loads the region list. Its response also resets the downstream pickers, so the flow restarts
     * from the region choice.
     */
    private void fillData() {
        DictionaryData.getAreas(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<AreaDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<AreaDictionary> response) {
                        mRegionDialog.toggleDataLoading(false);
                        mRegionPicker.setEnabled(true);
                        mMedicalPicker.setEnabled(false);
                        mReasonPicker.setEnabled(false);
                        // Cleared together with disabling the later pickers, so validateForm can't
                        // pass on a region chosen earlier.
                        regionIdToSend = -1;
                        // With an empty list the region picker is enabled, but the dialog gets no
                        // items and the region warning keeps its state.
                        if (response.size() != 0) {
                            warningRegion.setVisibility(View.GONE);
                            mRegionDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                                        final int position, final long arg3) {

                                    // A new region makes any earlier organization and reason
                                    // invalid. Their ids and texts are cleared and their pickers
                                    // disabled until the new organization list arrives.
                                    mRegionDialog.dismiss();
                                    mRegionPicker.setText(response.get(position).toString());
                                    regionToSend = response.get(position).toString();
                                    regionIdToSend = response.get(position).id;
                                    validateForm();
                                    // Passes the picked region's id. The response shows and
                                    // enables the medical picker.
                                    GetMedicalOrganization(response.get(position).id);
                                    medicalIdToSend = -1;
                                    mMedicalPicker.setEnabled(false);
                                    mMedicalPicker.setText("");
                                    mReasonPicker.setEnabled(false);
                                    mReasonPicker.setText("");
                                    reasonIdToSend = "";

                                }
                            });
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    // Shows the error once, and its close button dismisses the dialog and finishes
                    // the activity.
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }


    /**
     * Loads the organizations for region id. The response shows the medical and reason rows and
     * enables the medical picker.
     */
    private void GetMedicalOrganization(long id) {
        DictionaryData.getMedicalOrganization(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<MedicalOrganizationDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<MedicalOrganizationDictionary> response) {
                        mMedicalDialog.toggleDataLoading(false);
                        mMedicalPicker.setEnabled(true);
                        mMedicalTextView.setVisibility(View.VISIBLE);
                        mMedicalPicker.setVisibility(View.VISIBLE);
                        mReasonTextView.setVisibility(View.VISIBLE);
                        mReasonPicker.setVisibility(View.VISIBLE);
                        // The reason picker stays disabled until an organization is picked, even
                        // if the reason list already arrived.
                        mReasonPicker.setEnabled(false);
                        // The new list invalidates any organization chosen before.
                        medicalIdToSend = -1;
                        mMedicalDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                                    final int position, final long arg3) {
                                mMedicalDialog.dismiss();
                                mMedicalPicker.setText(response.get(position).toString());
                                medicalIdToSend = response.get(position).id;
                                // Each organization choice clears the reason, so the user must
                                // pick the reason again afterwards.
                                mReasonPicker.setEnabled(true);
                                mReasonPicker.setText("");
                                reasonIdToSend = "";
                                validateForm();
                            }
                        });

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    // Handled the same way as the other dictionary errors: the first failure shows
                    // a dialog whose close finishes the activity.
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        }, String.valueOf(id));
    }


    /**
     * Loads the attachment reasons once. Setting reasonIdToSend to "" marks the list as loaded for
     * onStart, while keeping the form invalid until a reason is picked.
     */
    private void GetReasonAttachment() {
        DictionaryData.getReasonsForAttachment(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<ReasonDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<ReasonDictionary> response) {
                        mReasonDialog.toggleDataLoading(false);
                        // Enabled here, but it stays hidden until the organization list arrives,
                        // and a region pick disables it again.
                        mReasonPicker.setEnabled(true);
                        reasonIdToSend = "";
                        validateForm();
                        mReasonDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                                    final int position, final long arg3) {
                                mReasonDialog.dismiss();
                                mReasonPicker.setText(response.get(position).toString());
                                // Reason ids are strings, unlike the long ids of regions and
                                // organizations, and are sent as they are.
                                reasonIdToSend = response.get(position).id;
                                validateForm();
                            }
                        });

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }


    /**
     * Shows the streets under streetId. name arrives with a trailing ", ", as prepared by
     * getAddresses.
     */
    private void fillStreetBox(final CustomDialog dialog, long streetId, String name) {

        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        final String name2 = name;
        DictionaryData.getStreetAddress(getActivity(), getServicePrefix(), String.valueOf(streetId),
                new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {
                        dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                                    final int position, final long arg3) {
                                // Sets only the picker's text to prefix plus street.
                                // addressToSend, which validateForm checks and the request sends,
                                // does not change here.
                                mAdressPicker.setText(name2 + response.get(position).toString());
                                dialog.dismiss();
                                validateForm();
                            }
                        }, true);
                        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                // Closing without a pick keeps just the area prefix, trailing ", "
                                // included, as the picker text.
                                mAdressPicker.setText(name2);
                                dialog.dismiss();
                                validateForm();
                            }
                        });
                        // The loader is hidden only after the items and the close handler are in
                        // place.
                        dialog.toggleDataLoading(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }


    /**
     * Hides the soft keyboard
     */
    public void hideKeyboard(View view) {

        // Uses the window token of the given view, and flag 0 asks for no special hide behaviour.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Updates the shown address and the value sent. The address picker's text is left unchanged.
     */
    public void setAddressText(String address) {
        mAddressTextView.setText(address);
        addressToSend = address;
        validateForm();
    }

    /**
     * Works from any thread of events (text edits, picks, responses) and only toggles the button.
     * It never shows warnings.
     */
    public void validateForm() {
        // A null reason means the reason list hasn't arrived yet, so the button stays off.
        if (reasonIdToSend != null && addressToSend != null) {
            // The phone must look like "(701) 123-45-67" exactly. Region and organization must
            // differ from -1, and the reason and address must be non-empty.
            mContinueButton.setEnabled(phoneNumberValidation.matches(mContactNumberTextView.getText().toString()) && regionIdToSend != -1 && medicalIdToSend != -1 && !reasonIdToSend.equals("") && !addressToSend.equals(""));
            // Captured even when the pattern doesn't match, so numberToSend always follows the
            // edit text.
            numberToSend = mContactNumberTextView.getText().toString();
        } else {
            mContinueButton.setEnabled(false);
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P7_03.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jObject = new JSONObject();

        // Only emptiness is checked here. Pattern mismatches are left to the disabled button.
        if (mContactNumberTextView.getText().toString().isEmpty()) {
            warningNumber.setVisibility(View.VISIBLE);
            return null;
        }
        if (mRegionPicker.getText().toString().isEmpty()) {
            warningRegion.setVisibility(View.VISIBLE);
            return null;
        }
        try {
            jObject.put("declarantUin", getIIN());
            // Numeric ids are sent as strings. For example, region 12 becomes "12", and an
            // unchosen organization would be "-1".
            jObject.put("territoryUnitStateId", String.valueOf(regionIdToSend));
            jObject.put("healthCareOrganizationId", String.valueOf(medicalIdToSend));
            jObject.put("attachmentCauseId", reasonIdToSend);
            jObject.put("fullAddress", addressToSend);
            jObject.put("contactInformation", numberToSend);
        } catch (JSONException e) {
            e.printStackTrace();
            // A null return is the same signal as a failed check above: no body is produced.
            return null;
        }

        return jObject;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // The MSign path sends the same body as the EDS path.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        // The OTP path sends the same body as the EDS path.
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // The declarant's IIN is read from preferences each time, not cached in the fragment.
        return SharedPreferencesUtils.getIin(getActivity());
    }


    /**
     * Formats the phone number as it is typed and re-validates the form on every change.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // The text length before the current edit, taken in beforeTextChanged.
        int len = 0;
        // The number of characters the current edit inserts (beforeTextChanged's after).
        private int mVerifChanges;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateForm();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Recorded before the edit, so afterTextChanged can compare the old length with the
            // new text.
            len = mContactNumberTextView.getText().toString().length();
            mVerifChanges = after;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = mContactNumberTextView.getText().toString();
            // Detached while the text is rewritten, so the rewrite doesn't call this watcher again
            // recursively.
            mContactNumberTextView.removeTextChangedListener(mTextWatcher);
            // Edits that insert at most two characters, such as typing or deleting, go to
            // inputMobilePhonePretty with the old length. Larger inserts, such as a paste, are
            // replaced by the text mobilePhonePlainText2REGEX returns.
            if ((mVerifChanges != 10) && (mVerifChanges <= 2)) {
                GlobalUtils.inputMobilePhonePretty(str, s, len);
            } else {
                mContactNumberTextView.setText(GlobalUtils.mobilePhonePlainText2REGEX(str));
            }
            mContactNumberTextView.addTextChangedListener(mTextWatcher);
            // Hides the empty-phone warning shown by getParamsForEDS once any text is present.
            if (!mContactNumberTextView.getText().toString().isEmpty())
                warningNumber.setVisibility(View.GONE);
            validateForm();
        }
    };
}
