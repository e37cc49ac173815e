/*
 * Collects an address and the details of a room, building or plot of land, then sends a lookup
 * request and opens SearchFragment with the reply. On creation it loads the room types and the
 * root level of an address hierarchy in parallel; the outer flipper moves to its second child once
 * both loads have succeeded. The address dialog walks down three request stages in turn,
 * RequestAddress, RequestArea and RequestStreet, each reusing the same dialog and picker, and the
 * last stage fills mArea and mStreet. A radio group picks the form, and the flipper's child index
 * is read back as a FormIdentifiers ordinal by validation and by SendRequest.
 */
package com.prilaro.kazakhstan.egov.fragment.s2202;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.CustomDialogAutoComplete;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RealStateAddressData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.AddressInformation;
import com.prilaro.kazakhstan.egov.model.BuldingDictionary;
import com.prilaro.kazakhstan.egov.model.RoomTypes;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment {

    /**
     * One watcher per form. Each watcher is attached only to the fields of the form now shown, and
     * switching forms replaces the whole set through removeAllTextWatchers.
     */
    private BuildingFormTextWatcher mBuildingFormTextWatcher;
    private LandFormTextWatcher mLandFormTextWatcher;
    private RoomFormTextWatcher mRoomFormTextWatcher;

    private TextView mSelectAddressWarningTextView;
    private CustomDialogAutoComplete mSelectAddressCustomDialog;
    private MGOVPicker mSelectAddressPicker;
    /**
     * Item most recently picked in the RequestAddress stage. RequestArea and RequestStreet read
     * its id, and RequestStreet copies it into mArea. It stays null until the user picks an item.
     */
    private AddressInformation mLastAddress;
    private ViewFlipper mViewFlipperGlobal;
    /**
     * mArea and mStreet stay empty until RequestStreet reaches a level with no items. isFormValid
     * treats either one being empty as no address chosen, and SendRequest sends both as strings.
     */
    private String mArea = "";
    private String mStreet = "";
    /**
     * Set by the address load and the room-type load. Whichever reply arrives second flips
     * mViewFlipperGlobal to child 1, so the order in which the replies arrive does not matter.
     */
    private boolean mHasAddress = false;
    private boolean mHasData = false;

    /**
     * Passes the extras straight through as the fragment arguments.
     */
    public static RequestFragment newInstance(Bundle extras) {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setArguments(extras);
        return requestFragment;
    }

    private RadioGroup mRealStateAddressRadioGroup;
    private ViewFlipper mViewFlipper;

    private CustomDialog mRoomTypeCustomDialog;
    private MGOVPicker mRoomTypePicker;
    private TextView mRoomTypeWarningTextView;
    private EditText mHouseNumberEditText;
    private TextView mHouseNumberWarningTextView;
    private EditText mRoomBlockNumberEditText;
    private TextView mRoomBlockNumberWarningTextView;
    private EditText mHousingNumberEditText;
    private TextView mHousingNumberWarningTextView;
    private EditText mRoomNumberEditText;
    private TextView mRoomNumberWarningTextView;

    private EditText mBuildingNumberEditText;
    private TextView mBuildingNumberWarningTextView;
    private EditText mBuildingHouseNumberEditText;
    private TextView mBuildingHousingNumberWarningTextView;
    private EditText mBuildingBlockNumberEditText;
    private TextView mBuildingBlockNumberWarningTextView;

    private EditText mPropertyNumberEditText;
    private TextView mPropertyNumberWarningTextView;
    private EditText mCadastralNumberEditText;
    private TextView mCadastralNumberWarningTextView;

    /**
     * Code of the room type picked in the room-type dialog. It keeps its default of zero until a
     * pick is made, and SendRequest sends it as a decimal string.
     */
    private long mRoomCode;

    private ButtonWithLoader mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_22_02_request, container, false);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        mViewFlipperGlobal = (ViewFlipper) view.findViewById(R.id.view_flipper_global);
        // Starts on the first child of the outer flipper. requestData and RequestAddress move it
        // to child 1 once both have data.
        mViewFlipperGlobal.setDisplayedChild(0);

        // The room-form views sit inside room_layout, so they are looked up there. Their watchers
        // are attached now, so the room form has them whether or not the check below fires the
        // radio listener.
        mRoomFormTextWatcher = new RoomFormTextWatcher();
        mRoomTypeCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRoomTypePicker = (MGOVPicker) view.findViewById(R.id.room_layout).findViewById(R.id.room_type_picker);
        mRoomTypePicker.bindDialog(mRoomTypeCustomDialog);
        mRoomTypePicker.addTextChangedListener(mRoomFormTextWatcher);
        mHouseNumberEditText = (EditText) view.findViewById(R.id.room_layout).findViewById(R.id.house_number_edit_text);
        mHouseNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
        mRoomBlockNumberEditText = (EditText) view.findViewById(R.id.room_layout).findViewById(R.id.room_block_number_edit_text);
        mRoomBlockNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
        mHousingNumberEditText = (EditText) view.findViewById(R.id.room_layout).findViewById(R.id.housing_number_edit_text);
        mHousingNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
        mRoomNumberEditText = (EditText) view.findViewById(R.id.room_layout).findViewById(R.id.room_number_edit_text);
        mRoomNumberEditText.addTextChangedListener(mRoomFormTextWatcher);

        mRoomTypeWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.type_of_room_warning_text_view);
        mHouseNumberWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.house_number_warning_text_view);
        mRoomBlockNumberWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.room_block_number_warning_text_view);
        mHousingNumberWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.housing_number_warning_text_view);
        mRoomNumberWarningTextView = (TextView) view.findViewById(R.id.room_layout).findViewById(R.id.room_number_warning_text_view);

        mBuildingFormTextWatcher = new BuildingFormTextWatcher();
        mBuildingNumberEditText = (EditText) view.findViewById(R.id.building_number_edit_text);
        mBuildingNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
        mBuildingHouseNumberEditText = (EditText) view.findViewById(R.id.building_housing_number_edit_text);
        mBuildingHouseNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
        mBuildingBlockNumberEditText = (EditText) view.findViewById(R.id.building_block_number_edit_text);
        mBuildingBlockNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
        mBuildingNumberWarningTextView = (TextView) view.findViewById(R.id.building_number_warning_text_view);
        mBuildingHousingNumberWarningTextView = (TextView) view.findViewById(R.id.building_housing_number_warning_text_view);
        mBuildingBlockNumberWarningTextView = (TextView) view.findViewById(R.id.building_block_number_warning_text_view);

        mLandFormTextWatcher = new LandFormTextWatcher();
        mPropertyNumberEditText = (EditText) view.findViewById(R.id.property_number_edit_text);
        mPropertyNumberEditText.addTextChangedListener(mLandFormTextWatcher);
        mCadastralNumberEditText = (EditText) view.findViewById(R.id.cadastral_number_edit_text);
        mCadastralNumberEditText.addTextChangedListener(mLandFormTextWatcher);
        mPropertyNumberWarningTextView = (TextView) view.findViewById(R.id.property_number_warning_text_view);
        mCadastralNumberWarningTextView = (TextView) view.findViewById(R.id.cadastral_number_warning_text_view);

        mRealStateAddressRadioGroup = (RadioGroup) view.findViewById(R.id.real_state_address_radio_group);
        mRealStateAddressRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each branch shows the chosen form's flipper child, detaches every watcher and
                // reattaches only that form's watchers, so edits in hidden forms never clear
                // warnings. The child index comes from the enum ordinal, so the flipper's children
                // must be in the order room, building, land.
                switch (checkedId) {
                    case R.id.room_radio_button:
                        mViewFlipper.setDisplayedChild(FormIdentifiers.ROOM_FORM.ordinal());
                        removeAllTextWatchers();
                        mRoomTypePicker.addTextChangedListener(mRoomFormTextWatcher);
                        mHouseNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
                        mRoomBlockNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
                        mHousingNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
                        mRoomNumberEditText.addTextChangedListener(mRoomFormTextWatcher);
                        break;
                    case R.id.building_radio_button:
                        mViewFlipper.setDisplayedChild(FormIdentifiers.BUILDING_FORM.ordinal());
                        removeAllTextWatchers();
                        mBuildingNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
                        mBuildingHouseNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
                        mBuildingBlockNumberEditText.addTextChangedListener(mBuildingFormTextWatcher);
                        break;
                    case R.id.land_radio_button:
                        mViewFlipper.setDisplayedChild(FormIdentifiers.LAND_FORM.ordinal());
                        removeAllTextWatchers();
                        mPropertyNumberEditText.addTextChangedListener(mLandFormTextWatcher);
                        mCadastralNumberEditText.addTextChangedListener(mLandFormTextWatcher);
                        break;
                }
            }
        });
        // Makes the room form the starting form.
        mRealStateAddressRadioGroup.check(R.id.room_radio_button);

        mNextButton = (ButtonWithLoader) view.findViewById(R.id.next_button);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first and shows every warning it finds. The request is sent only
                // when the address and all required fields of the current form are filled.
                if (isFormValid()) {
                    SendRequest();
                }
            }
        });

        // Starts loading the room types. The reply arrives asynchronously and sets mHasData.
        requestData();

        mSelectAddressWarningTextView = (TextView) view.findViewById(R.id.select_address_warning_text_view);
        mSelectAddressCustomDialog = new CustomDialogAutoComplete(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mSelectAddressPicker = (MGOVPicker) view.findViewById(R.id.room_type_picker);
        mSelectAddressPicker.bindDialog(mSelectAddressCustomDialog);
        // Closing the address dialog abandons any partial descent: it clears the typed filter and
        // reloads the root level, so the next opening starts from the top.
        mSelectAddressCustomDialog.setOnCloseListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mSelectAddressCustomDialog.clearAutoComplete();
                RequestAddress(1, 0);
                mSelectAddressCustomDialog.dismiss();
            }
        });
        // Loads the root address level, using id 1 and a pick count of 0.
        RequestAddress(1, 0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests in the shared Volley queue whose tag equals this service's prefix. The
        // getActivity() null checks in the callbacks cover replies that still arrive after the
        // view is gone.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(this.getServicePrefix());
        removeAllTextWatchers();
    }

    @Override
    public String getServicePrefix() {
        // This prefix is used as the cancel tag and is passed into every data call.
        return ServicePrefixEnum.P22_02.get();
    }

    /**
     * Maps flipper child indices to forms. getStatusFromValue matches on the ordinal and falls
     * back to ROOM_FORM for any value that matches nothing; for example, -1 and 3 both give
     * ROOM_FORM.
     */
    public enum FormIdentifiers {
        ROOM_FORM(0),
        BUILDING_FORM(1),
        LAND_FORM(2);

        /**
         * Holds the same value as the ordinal for each of the three constants.
         */
        private int mFormId;

        FormIdentifiers(int id) {
            mFormId = id;
        }

        public static FormIdentifiers getStatusFromValue(int value) {
            FormIdentifiers stateSelected = FormIdentifiers.ROOM_FORM;
            for (FormIdentifiers enumState : FormIdentifiers.values()) {
                if (enumState.ordinal() == value) {
                    stateSelected = enumState;
                    break;
                }
            }
            return stateSelected;
        }
    }

    private void SendRequest() {
        // The loader is switched on here and switched off again in each of the three reply paths
        // below.
        mNextButton.toggleLoader(true);
        JSONObject requestBody = new JSONObject();
        try {
            // All three forms send atUnitId and geonimId from mArea and mStreet. Optional text
            // fields are sent as JSON null when empty, not as empty strings. For example, a room
            // with an empty block and housing "2" gives partComplexNumber null and
            // partBuildingNumber "2".
            switch (FormIdentifiers.getStatusFromValue(mViewFlipper.getDisplayedChild())) {
                case ROOM_FORM:
                    requestBody.put("atUnitId", mArea);
                    requestBody.put("geonimId", mStreet);
                    requestBody.put("number", mHouseNumberEditText.getText().toString());
                    requestBody.put("partComplexNumber",
                            mRoomBlockNumberEditText.getText().toString().isEmpty()
                                    ? JSONObject.NULL : mRoomBlockNumberEditText.getText().toString());
                    requestBody.put("partBuildingNumber",
                            mHousingNumberEditText.getText().toString().isEmpty()
                                    ? JSONObject.NULL : mHousingNumberEditText.getText().toString());
                    // Sent as a string. It is "0" if the picker text was set without a pick from
                    // the dialog.
                    requestBody.put("roomCode",String.valueOf(mRoomCode));
                    requestBody.put("roomNumber", mRoomNumberEditText.getText().toString());
                    break;
                case BUILDING_FORM:
                    requestBody.put("atUnitId", mArea);
                    requestBody.put("geonimId", mStreet);
                    requestBody.put("number", mBuildingNumberEditText.getText().toString());
                    break;
                case LAND_FORM:
                    requestBody.put("atUnitId", mArea);
                    requestBody.put("geonimId", mStreet);
                    requestBody.put("number", mPropertyNumberEditText.getText().toString());
                    requestBody.put("cadastreNumber",
                            mCadastralNumberEditText.getText().toString().isEmpty()
                                    ? JSONObject.NULL : mCadastralNumberEditText.getText().toString());
                    break;
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the request still goes out with whatever keys
            // were put before the failure.
            e.printStackTrace();
        }

        // The form kind is read from the flipper here and read again in the success callback. If
        // the user switches forms while the request is pending, SearchFragment gets the newer
        // form.
        RealStateAddressData.findAddressableRoom(getActivity(), ServicePrefixEnum.P22_02.get(),
                FormIdentifiers.getStatusFromValue(mViewFlipper.getDisplayedChild()),
                requestBody,
                new Response.Listener<BuldingDictionary>() {
                    @Override
                    public void onResponse(BuldingDictionary response) {
                        // A reply with no rca is treated as a technical error, not as an empty
                        // result.
                        if(response != null && response.rca != null) {
                            mNextButton.toggleLoader(false);
                            // Replaces the container and adds the transaction to the back stack,
                            // so Back returns to this fragment. commitAllowingStateLoss lets the
                            // commit go through even after the activity's state has been saved.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(
                                            R.id.container,
                                            SearchFragment.newInstance(
                                                    new Bundle(),
                                                    getServicePrefix(),
                                                    response,
                                                    FormIdentifiers.getStatusFromValue(mViewFlipper.getDisplayedChild())
                                            )
                                    )
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();
                        } else {
                            mNextButton.toggleLoader(false);
                            GlobalUtils.showErrorDialog(getResources().getString(R.string.dialog_technical_error),
                                    getActivity());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNextButton.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Runs every check instead of stopping at the first failure, so all missing fields show their
     * warnings together. Warnings are only shown here; the watchers and RequestStreet hide them
     * again. The block, housing and cadastral fields are optional and are never flagged.
     */
    private boolean isFormValid() {
        boolean formIsValid = true;
        // mArea and mStreet are set only when the address dialog reaches its final level, so a
        // partial descent still counts as no address.
        if (mArea.isEmpty() || mStreet.isEmpty()) {
            formIsValid = false;
            mSelectAddressWarningTextView.setVisibility(View.VISIBLE);
        }
        switch (FormIdentifiers.getStatusFromValue(mViewFlipper.getDisplayedChild())) {
            case ROOM_FORM:
                if (mRoomTypePicker.getText().toString().isEmpty()) {
                    mRoomTypeWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                if (mHouseNumberEditText.getText().toString().isEmpty()) {
                    mHouseNumberWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                if (mRoomNumberEditText.getText().toString().isEmpty()) {
                    mRoomNumberWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
            case BUILDING_FORM:
                if (mBuildingNumberEditText.getText().toString().isEmpty()) {
                    mBuildingNumberWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
            case LAND_FORM:
                if (mPropertyNumberEditText.getText().toString().isEmpty()) {
                    mPropertyNumberWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
        }
        return formIsValid;
    }

    /**
     * Detaches every watcher from every field. Removing a watcher that is not attached has no
     * effect, so this can be called whichever form is active. onDestroyView calls it as well.
     */
    private void removeAllTextWatchers() {
        mRoomTypePicker.removeTextChangedListener(mRoomFormTextWatcher);
        mHouseNumberEditText.removeTextChangedListener(mRoomFormTextWatcher);
        mRoomBlockNumberEditText.removeTextChangedListener(mRoomFormTextWatcher);
        mHousingNumberEditText.removeTextChangedListener(mRoomFormTextWatcher);
        mRoomNumberEditText.removeTextChangedListener(mRoomFormTextWatcher);

        mBuildingNumberEditText.removeTextChangedListener(mBuildingFormTextWatcher);
        mBuildingHouseNumberEditText.removeTextChangedListener(mBuildingFormTextWatcher);
        mBuildingBlockNumberEditText.removeTextChangedListener(mBuildingFormTextWatcher);

        mPropertyNumberEditText.removeTextChangedListener(mLandFormTextWatcher);
        mCadastralNumberEditText.removeTextChangedListener(mLandFormTextWatcher);
    }

    /**
     * Loads the room-type list and keeps the picker disabled until a non-null reply arrives. A
     * null reply shows an error but leaves the picker disabled and the dialog still loading. A
     * network error also leaves the picker disabled, and closing that error dialog finishes the
     * activity.
     */
    private void requestData() {
        mRoomTypeCustomDialog.toggleDataLoading(true);
        mRoomTypePicker.setEnabled(false);
        RealStateAddressData.getRoomTypes(getActivity(), getServicePrefix(),
                new Response.Listener<RoomTypes[]>() {
                    @Override
                    public void onResponse(RoomTypes[] response) {
                        // A reply can arrive after the fragment is detached. getActivity() is then
                        // null and the reply is ignored.
                        if (getActivity() != null) {
                            if (response == null) {
                                GlobalUtils.showErrorDialog(getResources().getString(R.string.dialog_technical_error),
                                        getActivity());
                            } else {
                                mHasData = true;
                                mRoomTypePicker.setEnabled(true);
                                // mHasData was just set, so this flips the outer flipper only if
                                // the address load has already succeeded.
                                if (mHasAddress && mHasData) {
                                    mViewFlipperGlobal.setDisplayedChild(1);
                                }
                                mRoomTypeCustomDialog.toggleDataLoading(false);
                                // Wraps the array in a new list so the dialog gets a list it can
                                // resize.
                                mRoomTypeCustomDialog.setItems(
                                        new ArrayList<>(Arrays.asList(response)),
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView,
                                                                    View view, int i, long l) {
                                                // A pick sets both the shown text, which isFormValid
                                                // checks, and mRoomCode, which SendRequest sends.
                                                RoomTypes item = (RoomTypes) adapterView.getItemAtPosition(i);
                                                mRoomTypePicker.setText(item.toString());
                                                mRoomCode = item.code;
                                                mRoomTypeCustomDialog.dismiss();
                                            }
                                        });
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            mRoomTypeCustomDialog.toggleDataLoading(false);
                            mRoomTypeCustomDialog.dismiss();
                            mRoomTypePicker.setEnabled(false);
                            GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog customDialog) {
                                    customDialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Loads the children of the given address id. iteractionNumber counts picks made in this
     * stage: the root load is 0, and each pick passes the count plus one. Trace: (1, 0) lists the
     * root; picking A calls (A.id, 1) and lists A's children; picking B calls (B.id, 2), and
     * because 2 > 1 that reply starts RequestArea with B whatever it contains. A reply with no
     * items also hands over to RequestArea, using mLastAddress.
     */
    private void RequestAddress(int id,int iteractionNumber) {
        mSelectAddressCustomDialog.toggleDataLoading(true);
        mSelectAddressPicker.setEnabled(false);
        RealStateAddressData.getAddresses(getActivity(), getServicePrefix(),
                String.valueOf(id),
                new Response.Listener<AddressInformation[]>() {
                    @Override
                    public void onResponse(AddressInformation[] response) {
                        if (getActivity() != null) {
                            if(response == null) {
                                GlobalUtils.showErrorDialog(getResources().getString(R.string.dialog_technical_error),
                                        getActivity());
                            } else {
                                // Any successful reply, including the reloads after a finished or
                                // failed descent, marks the addresses as loaded.
                                mHasAddress = true;
                                if (mHasAddress && mHasData) {
                                    mViewFlipperGlobal.setDisplayedChild(1);
                                }
                                mSelectAddressPicker.setEnabled(true);
                                mSelectAddressCustomDialog.toggleDataLoading(false);

                                // No deeper address level or second selection made: continue with the areas
                                if ((response.length == 0) || (iteractionNumber > 1)) {
                                    // RequestArea starts before setItems below. Its reply arrives
                                    // later and replaces the items set here.
                                    RequestArea((int) mLastAddress.id, mLastAddress.toString());
                                }
                                mSelectAddressCustomDialog.setItems(
                                        new ArrayList<>(Arrays.asList(response)),
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                mSelectAddressCustomDialog.clearAutoComplete();
                                                // mLastAddress is updated before the next level is
                                                // requested, so the later stages see the latest
                                                // pick.
                                                mLastAddress = (AddressInformation) adapterView.getItemAtPosition(i);
                                                RequestAddress((int) mLastAddress.id,iteractionNumber + 1);
                                            }
                                        });
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error at this stage dismisses the dialog, and closing the error
                        // dialog finishes the activity. The area and street stages instead restart
                        // from the root.
                        if (getActivity() != null) {
                            mSelectAddressCustomDialog.toggleDataLoading(false);
                            mSelectAddressPicker.setEnabled(true);
                            mSelectAddressCustomDialog.dismiss();
                            GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog customDialog) {
                                    customDialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Second stage: lists the children of idArea, with an empty second id and the flag true.
     * Picking an item calls this method again with that item. When a level comes back empty, the
     * method moves to RequestStreet, passing mLastAddress.id as the area and the last id reached
     * here as the community. Example: with B as mLastAddress, picking C gives RequestArea(C.id);
     * if C has no children, the next call is RequestStreet(B.id, C.id, C's name).
     */
    private void RequestArea(int idArea, final String name) {
        mSelectAddressCustomDialog.toggleDataLoading(true);
        mSelectAddressPicker.setEnabled(false);
        RealStateAddressData.getAddressesArea(getActivity(), getServicePrefix(), String.valueOf(idArea), "", true,
                new Response.Listener<AddressInformation[]>() {
                    @Override
                    public void onResponse(AddressInformation[] response) {
                        if (getActivity() != null) {
                            mSelectAddressPicker.setEnabled(true);
                            mSelectAddressCustomDialog.toggleDataLoading(false);
                            if (response.length == 0) {
                                // The empty list set just below is replaced by the street stage's
                                // items when that reply arrives.
                                RequestStreet((int) mLastAddress.id, idArea, name);
                            }
                            mSelectAddressCustomDialog.setItems(
                                    new ArrayList<>(Arrays.asList(response)),
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            mSelectAddressCustomDialog.clearAutoComplete();
                                            AddressInformation address = (AddressInformation) adapterView.getItemAtPosition(i);
                                            RequestArea((int) address.id, address.toString());

                                        }
                                    });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error shows the error, closes the dialog and reloads the root level,
                        // so the address choice starts again from the top.
                        if (getActivity() != null) {
                            mSelectAddressCustomDialog.toggleDataLoading(false);
                            mSelectAddressPicker.setEnabled(true);
                            GlobalUtils.handleHttpError(getActivity(), error);
                            mSelectAddressCustomDialog.dismiss();
                            RequestAddress(1, 0);
                        }
                    }
                });
    }

    /**
     * Third stage: lists the items under idArea and idCommunity, with the flag false. Each pick
     * runs this stage again with the same idArea and the picked item as the new idCommunity. A
     * level with no items ends the descent. Example: from RequestStreet(B.id, C.id), picking D
     * gives RequestStreet(B.id, D.id); if that level is empty, mArea becomes B's id and mStreet
     * becomes D's id.
     */
    private void RequestStreet(int idArea, int idCommunity, final String name) {
        mSelectAddressCustomDialog.toggleDataLoading(true);
        mSelectAddressPicker.setEnabled(false);
        RealStateAddressData.getAddressesArea(getActivity(), getServicePrefix(), String.valueOf(idArea), String.valueOf(idCommunity), false,
                new Response.Listener<AddressInformation[]>() {
                    @Override
                    public void onResponse(AddressInformation[] response) {
                        if (getActivity() != null) {
                            mSelectAddressPicker.setEnabled(true);
                            mSelectAddressCustomDialog.toggleDataLoading(false);
                            if (response.length == 0) {
                                // Final level: the dialog closes, the picker shows the last item's
                                // name, the root level is reloaded for the next time the dialog
                                // opens, and the address warning is hidden. The empty list set
                                // below is replaced when that reload's reply arrives.
                                mSelectAddressCustomDialog.dismiss();
                                mSelectAddressPicker.setText(name);
                                RequestAddress(1, 0);
                                // mLastAddress.id was the idArea that RequestArea handed to this
                                // stage, and no address-stage pick can change it while the later
                                // stages' items are shown.
                                mArea = String.valueOf((int) mLastAddress.id);
                                mStreet = String.valueOf(idCommunity);

                                mSelectAddressWarningTextView.setVisibility(View.GONE);
                            }
                            mSelectAddressCustomDialog.setItems(
                                    new ArrayList<>(Arrays.asList(response)),
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            mSelectAddressCustomDialog.clearAutoComplete();
                                            AddressInformation address = (AddressInformation) adapterView.getItemAtPosition(i);
                                            // idArea is carried unchanged down every street level;
                                            // only the community id moves deeper.
                                            RequestStreet(idArea, (int) address.id, address.toString());
                                        }
                                    });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same recovery as the area stage: show the error, close the dialog and
                        // restart from the root level.
                        if (getActivity() != null) {
                            mSelectAddressCustomDialog.toggleDataLoading(false);
                            mSelectAddressPicker.setEnabled(true);
                            GlobalUtils.handleHttpError(getActivity(), error);
                            mSelectAddressCustomDialog.dismiss();
                            RequestAddress(1, 0);
                        }
                    }
                });
    }

    /**
     * The watchers only hide warnings; they never show them. Each watcher finds the edited field
     * by comparing the hash code of the changed text with each field's current text, and takes the
     * first field in the order checked whose hash code matches.
     */
    private class RoomFormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only room type, house number and room number have a branch. These are the three room
            // fields that isFormValid can flag.
            if (editable.hashCode() == mRoomTypePicker.getText().hashCode()) {
                mRoomTypeWarningTextView.setVisibility(View.GONE);
            } else if (editable.hashCode() == mHouseNumberEditText.getText().hashCode()) {
                mHouseNumberWarningTextView.setVisibility(View.GONE);
            } else if (editable.hashCode() == mRoomNumberEditText.getText().hashCode()) {
                mRoomNumberWarningTextView.setVisibility(View.GONE);
            }
        }
    }

    private class BuildingFormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The building number is the only building field that isFormValid flags, so it is the
            // only field with a branch.
            if (editable.hashCode() == mBuildingNumberEditText.getText().hashCode()) {
                mBuildingNumberWarningTextView.setVisibility(View.GONE);
            }
        }
    }

    private class LandFormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The property number is the only land field that isFormValid flags. Edits to the
            // cadastral number hide nothing.
            if (editable.hashCode() == mPropertyNumberEditText.getText().hashCode()) {
                mPropertyNumberWarningTextView.setVisibility(View.GONE);
            }
        }
    }
}
