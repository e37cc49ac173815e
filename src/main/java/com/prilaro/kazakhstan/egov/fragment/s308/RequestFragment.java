/*
 * Runs a request form in which the user picks a realty object type and then identifies the object
 * either by cadastral number or by an address chosen level by level from a server dictionary, plus
 * house, apartment, housing, garage or cottage fields. onCreateView wires every widget, prefills
 * the IIN and name from shared preferences, and loads the object-type list. Selecting a type
 * stores its id in myCurrentObjectType, and two methods switch on that id: updateAddressSwitcher
 * decides which fields are shown, and enableNextButton decides which fields must be filled. Text
 * watchers, radio-group listeners and the address dialog callbacks all lead back to
 * enableNextButton, so the sign button's state is recomputed after each change. The three
 * getParamsFor methods serialize the same inputs into identical JSON, and onStop cancels queued
 * Volley requests tagged with this service prefix.
 */
package com.prilaro.kazakhstan.egov.fragment.s308;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.AddressDictionary;
import com.prilaro.kazakhstan.egov.model.RealtyObjectType;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, address-type radio listener and ButtonSignService callback;
 * the dacha radio group and the text fields use the separate listener fields declared further
 * down.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ButtonSignService.ButtonSignServiceInterface {

    /**
     * Object type ids compared with RealtyObjectType.getId values held in myCurrentObjectType; any
     * id not listed here falls into the default branches of enableNextButton and
     * updateAddressSwitcher.
     */
    private static final int PARCEL = 1;
    private static final int PRIMARY_OBJ = 3;
    private static final int SECONDARY_OBJ = 4;
    private static final int GARAGE = 7;
    private static final int DACHA = 16;

    private EditText mEditTextIIN;
    private EditText mApplicantName;

    private EditText mCadastralNumber;

    /**
     * Shows the chosen address path; its text is set only when the address walk in getAddresses
     * reaches a level with no children.
     */
    private MGOVPicker mAddressPicker;
    private EditText mHouse;
    private EditText mGarage;
    private EditText mCottage;

    private EditText mApartment;
    private EditText mHousing;

    private RadioGroup mRadioGroupAddressType;
    private ViewSwitcher mAddressTypeSwitcher;

    /**
     * Its checked option decides whether house, cottage or both are shown and required for the
     * DACHA type.
     */
    private RadioGroup mRadioGroupDachaOptions;

    private TextView mCadastralNumberLabel;
    private TextView mHouseLabel;
    private TextView mCottageLabel;
    private TextView mGarageLabel;
    private TextView mApartmentLabel;
    private TextView mHousingLabel;
    private ButtonSignService mNextButton;
    private MGOVPicker mObjectTypePicker;
    private CustomDialog mObjectTypeDialog;
    /**
     * Bound to mAddressPicker; each time it is shown, its show listener restarts the address walk
     * from the root level.
     */
    CustomDialog mAddressDialog;
    /**
     * Address path of the last completed walk, with its trailing separator removed; reset to null
     * when a dictionary request fails.
     */
    private String mAddressText;
    /**
     * The 'after' count from the cadastral watcher's beforeTextChanged, that is, how many
     * characters the pending edit inserts; a value above 2 selects whole-text reformatting.
     */
    private int mVerifChanges;
    /**
     * Id of the leaf address level, sent as the "address" parameter; it stays 0 until a walk
     * completes.
     */
    private long mAddressId;
    /**
     * Id of the selected object type; it stays 0 until a selection is made, and at 0
     * updateAddressSwitcher hides every address field.
     */
    private int myCurrentObjectType;
    /**
     * Length of the cadastral text before the current edit, passed to
     * GlobalUtils.inputCadastralPretty.
     */
    private int len = 0;

    private static final int FILE_RESULT_CODE = 10;
    /**
     * Close action for the error shown when object types fail to load; it dismisses the dialog and
     * finishes the host activity, because no type can be chosen without that list.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {

        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * Stores the given bundle as the fragment's arguments, so it is kept when the framework
     * recreates the fragment.
     */
    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment frag = new RequestFragment();
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; the
        // container only supplies layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_service_3_08_request, container, false);
        mEditTextIIN = (EditText) rootView.findViewById(R.id.iin);


        mApplicantName = (EditText) rootView.findViewById(R.id.applicant_name);

        // Created here and bound to mObjectTypePicker further down; its items arrive only after
        // the object-type request succeeds.
        mObjectTypeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        mCadastralNumber = (EditText) rootView.findViewById(R.id.cadastralNumber);


        mAddressPicker = (MGOVPicker) rootView.findViewById(R.id.address);
        mAddressDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mAddressPicker.bindDialog(mAddressDialog);
        mHouse = (EditText) rootView.findViewById(R.id.house);
        mGarage = (EditText) rootView.findViewById(R.id.garage);
        mCottage = (EditText) rootView.findViewById(R.id.cottage);
        mApartment = (EditText) rootView.findViewById(R.id.apartment);
        mHousing = (EditText) rootView.findViewById(R.id.housing);

        mHouseLabel = (TextView) rootView.findViewById(R.id.house_label);
        mCottageLabel = (TextView) rootView.findViewById(R.id.cottage_label);
        mGarageLabel = (TextView) rootView.findViewById(R.id.garage_label);
        mApartmentLabel = (TextView) rootView.findViewById(R.id.apartment_label);
        mHousingLabel = (TextView) rootView.findViewById(R.id.housing_label);

        mNextButton = (ButtonSignService) rootView.findViewById(R.id.next_button);
        // Registers this fragment as the button's callback, together with the service prefix and
        // the action-bar title.
        mNextButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        mRadioGroupDachaOptions = (RadioGroup) rootView.findViewById(R.id.radioGroupDachaOptions);
        mAddressTypeSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherAddressType);

        mObjectTypePicker = (MGOVPicker) rootView.findViewById(R.id.object_type_picker);
        // The selected type's text is set programmatically, so this watcher is what triggers
        // enableNextButton after a type is chosen.
        mObjectTypePicker.addTextChangedListener(onMyEditTextChanged);
        mRadioGroupAddressType = (RadioGroup) rootView.findViewById(R.id.radioGroupAddressType);
        // Listeners are attached before the check() calls below, so the initial checks can reach
        // them; the framework skips the callback if the id is already checked.
        mRadioGroupAddressType.setOnCheckedChangeListener(this);
        mRadioGroupDachaOptions.setOnCheckedChangeListener(dachaOptionsCheckedChangeListener);
        // The dacha listener acts only when its group is visible, so this default option does not
        // reveal the house or cottage fields by itself.
        mRadioGroupDachaOptions.check(R.id.radioOption1);
        // When this reaches onCheckedChanged, it shows the address layout, and because no type is
        // chosen yet, every address field is hidden and the button is disabled.
        mRadioGroupAddressType.check(R.id.radioAddress);

        // The cadastral field gets a dedicated watcher that reformats its text as well as
        // rechecking the button.
        mCadastralNumber.addTextChangedListener(mCadastralTextWatcher);
        mAddressPicker.addTextChangedListener(onMyEditTextChanged);
        mHouse.addTextChangedListener(onMyEditTextChanged);
        mCottage.addTextChangedListener(onMyEditTextChanged);
        mGarage.addTextChangedListener(onMyEditTextChanged);


        mObjectTypePicker.bindDialog(mObjectTypeDialog);

        mCadastralNumber.setOnClickListener(this);

        // The IIN comes from shared preferences and is sent as declarantUin; the name is first and
        // last name joined by one space.
        mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        mApplicantName.setText(SharedPreferencesUtils.getFirstName(getActivity()) + " " + SharedPreferencesUtils.getLastName(getActivity()));

        // The same listener is installed on six fields: when one of them loses focus, the soft
        // keyboard is hidden using that field's window token.
        mEditTextIIN.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mAddressPicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });


        mCadastralNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });


        mHouse.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });


        mApartment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mHousing.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });


        // The type picker is enabled only when the list arrives; a failure goes to the handler
        // with errorDialogCloseListener, which ends the activity.
        DictionaryData.getObjectTypes(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<RealtyObjectType>>() {

            @Override
            public void onResponse(ArrayList<RealtyObjectType> response) {
                mObjectTypePicker.setEnabled(true);
                // The items are copied into a raw ArrayList for the dialog, and the click handler
                // casts each item back to RealtyObjectType.
                mObjectTypeDialog.setItems(new ArrayList(response),
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                RealtyObjectType child = (RealtyObjectType) parent.getItemAtPosition(position);
                                // Must be stored before setText, whose watcher reads it, and
                                // before updateAddressSwitcher, whose switch reads it.
                                myCurrentObjectType = child.getId();
                                mObjectTypePicker.setText(child.toString());
                                updateAddressSwitcher();
                                mObjectTypeDialog.dismiss();
                            }
                        });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });


        // The walk starts at the root on every show, with no parent and an empty path, so
        // reopening the dialog discards any partial selection.
        mAddressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                getAddresses((CustomDialog) dialog, null, "");
            }
        });

        return rootView;
    }


    // Walks down the address hierarchy; a level without children completes the selection.
    private void getAddresses(final CustomDialog dialog, final AddressDictionary address, final String name) {
        // The previous level's list is cleared and the loader is shown before the request; the
        // success and error paths both turn the loader off.
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        // Parent id 0 is requested for the root level, when no address has been chosen yet.
        DictionaryData.getAddress(
                getActivity(),
                (address != null) ? address.getId() : 0L,
                getServicePrefix(),
                new Response.Listener<ArrayList<AddressDictionary>>() {
                    @Override
                    public void onResponse(ArrayList<AddressDictionary> response) {
                        // An empty child list means the last chosen level is a leaf. Example:
                        // choosing A, then B, builds the path "A, B, " (length 6); deleting the
                        // range 4 to 6 leaves "A, B", and mAddressId takes B's id.
                        if (response.size() == 0) {
                            StringBuilder builder = new StringBuilder(name);

                            // remove the trailing comma and space of the accumulated path
                            builder.delete(builder.length() - 2, builder.length());

                            mAddressText = builder.toString();
                            mAddressId = address.getId();
                            // This setText also fires onMyEditTextChanged; the explicit
                            // enableNextButton below recomputes the button again after the dialog
                            // closes.
                            mAddressPicker.setText(mAddressText);
                            dialog.dismiss();
                            enableNextButton();
                        } else {
                            // Otherwise the children are listed in the same dialog, and each click
                            // recurses with the child as parent and its name plus ", " appended to
                            // the path.
                            dialog.setItems(
                                    new ArrayList(response), new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            AddressDictionary selected = (AddressDictionary) parent.getItemAtPosition(position);
                                            getAddresses(dialog, selected, name + selected.toString() + ", ");
                                        }
                                    });
                        }
                        // Runs on both branches, including after the dialog has been dismissed in
                        // the leaf case.
                        dialog.toggleDataLoading(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the path string is cleared here; the picker text and mAddressId
                        // keep their earlier values, so the button is recomputed from whatever the
                        // picker still shows.
                        mAddressText = null;
                        enableNextButton();
                        dialog.toggleDataLoading(false);
                        dialog.dismiss();
                        // No close listener is passed here, so this error leaves the activity
                        // open, unlike an object-type failure.
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Recomputes the sign button from the current inputs. A type must be chosen first; cadastral
     * mode then needs only a non-empty number, while address mode needs a picked address plus the
     * fields its type requires. Emptiness is tested with equals(""), so whitespace-only text
     * counts as filled.
     */
    private void enableNextButton() {
        if (mObjectTypePicker.getText().toString().equals("")) {
            mNextButton.setEnabled(false);
        } else {
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                if (mCadastralNumber.getText().toString().equals("")) {
                    mNextButton.setEnabled(false);
                } else {
                    mNextButton.setEnabled(true);
                }

            } else {
                if (mAddressPicker.getText().toString().equals("")) {
                    mNextButton.setEnabled(false);
                } else {
                    // PARCEL, PRIMARY_OBJ and SECONDARY_OBJ need a house, DACHA depends on its
                    // option, GARAGE needs a garage, and any other id needs nothing more. Example:
                    // id 7 with an address picked and an empty garage field disables the button.
                    switch (myCurrentObjectType) {
                        case PARCEL:
                        case PRIMARY_OBJ:
                        case SECONDARY_OBJ:
                            if (mHouse.getText().toString().equals("")) {
                                mNextButton.setEnabled(false);
                            } else {
                                mNextButton.setEnabled(true);
                            }
                            break;
                        case DACHA:
                            // Option 1 needs both house and cottage, option 2 only house, and
                            // option 3 only cottage; with no option checked (id -1) the button is
                            // enabled.
                            switch (mRadioGroupDachaOptions.getCheckedRadioButtonId()) {
                                case R.id.radioOption1:
                                    if (mHouse.getText().toString().equals("")
                                            || mCottage.getText().toString().equals("")) {
                                        mNextButton.setEnabled(false);
                                    } else {
                                        mNextButton.setEnabled(true);
                                    }
                                    break;
                                case R.id.radioOption2:
                                    if (mHouse.getText().toString().equals("") ) {
                                        mNextButton.setEnabled(false);
                                    } else {
                                        mNextButton.setEnabled(true);
                                    }
                                    break;
                                case R.id.radioOption3:
                                    if (mCottage.getText().toString().equals("")) {
                                        mNextButton.setEnabled(false);
                                    } else {
                                        mNextButton.setEnabled(true);
                                    }
                                    break;
                                default:
                                    mNextButton.setEnabled(true);
                                    break;
                            }
                            break;
                        case GARAGE:
                            if (mGarage.getText().toString().equals("")) {
                                mNextButton.setEnabled(false);
                            } else {
                                mNextButton.setEnabled(true);
                            }
                            break;
                        default:
                            mNextButton.setEnabled(true);
                            break;
                    }
                }
            }
        }


    }


    /**
     * Acts only in address mode; in cadastral mode the switcher shows the other child, so
     * visibilities are left as they are and reapplied when radioAddress is checked again.
     */
    private void updateAddressSwitcher() {
        if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioAddress) {
            switch (myCurrentObjectType) {
                // Type id 0 means no type has been chosen yet, so even the address picker is
                // hidden.
                case 0:
                    mAddressPicker.setVisibility(View.GONE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.GONE);
                    mHouseLabel.setVisibility(View.GONE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.GONE);
                    mHousingLabel.setVisibility(View.GONE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    break;
                // Hides every detail field first, and then updateDachaTypes reveals house and/or
                // cottage for the checked option.
                case DACHA:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.VISIBLE);
                    mHouse.setVisibility(View.GONE);
                    mHouseLabel.setVisibility(View.GONE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.GONE);
                    mHousingLabel.setVisibility(View.GONE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    updateDachaTypes();
                    break;
                // A garage shows house, housing and garage but no apartment; the default branch
                // shows house, apartment and housing instead.
                case GARAGE:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.VISIBLE);
                    mHouseLabel.setVisibility(View.VISIBLE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.VISIBLE);
                    mHousingLabel.setVisibility(View.VISIBLE);
                    mGarage.setVisibility(View.VISIBLE);
                    mGarageLabel.setVisibility(View.VISIBLE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    break;
                default:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.VISIBLE);
                    mHouseLabel.setVisibility(View.VISIBLE);
                    mApartment.setVisibility(View.VISIBLE);
                    mApartmentLabel.setVisibility(View.VISIBLE);
                    mHousing.setVisibility(View.VISIBLE);
                    mHousingLabel.setVisibility(View.VISIBLE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Toggles only house, cottage and their labels; with no option checked nothing changes, so
     * both stay hidden as updateAddressSwitcher left them.
     */
    private void updateDachaTypes() {
        switch (mRadioGroupDachaOptions.getCheckedRadioButtonId()) {
            case R.id.radioOption1:
                mHouse.setVisibility(View.VISIBLE);
                mHouseLabel.setVisibility(View.VISIBLE);
                mCottage.setVisibility(View.VISIBLE);
                mCottageLabel.setVisibility(View.VISIBLE);
                break;
            case R.id.radioOption2:
                mHouse.setVisibility(View.VISIBLE);
                mHouseLabel.setVisibility(View.VISIBLE);
                mCottage.setVisibility(View.GONE);
                mCottageLabel.setVisibility(View.GONE);
                break;
            case R.id.radioOption3:
                mHouse.setVisibility(View.GONE);
                mHouseLabel.setVisibility(View.GONE);
                mCottage.setVisibility(View.VISIBLE);
                mCottageLabel.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Child 0 of the switcher holds the address inputs and child 1 the cadastral input; only
        // the address branch reapplies the per-type visibility.
        switch (checkedId) {
            case R.id.radioAddress:
                mAddressTypeSwitcher.setDisplayedChild(0);
                updateAddressSwitcher();
                enableNextButton();
                break;
            case R.id.radioCadastralNumber:
                mAddressTypeSwitcher.setDisplayedChild(1);
                enableNextButton();
                break;
        }
    }


    /**
     * The visibility guard keeps option changes made while the group is hidden from revealing
     * house or cottage fields for a non-DACHA type.
     */
    private RadioGroup.OnCheckedChangeListener dachaOptionsCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getVisibility() == View.VISIBLE) {
                updateDachaTypes();
                enableNextButton();
            }
        }
    };
    /**
     * Reformats the cadastral number as it is typed; beforeTextChanged captures the old length and
     * the inserted count, and afterTextChanged uses them to choose how to reformat.
     */
    private TextWatcher mCadastralTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            enableNextButton();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Reads the field's full text before the edit, and its length becomes len for the
            // incremental formatter.
            String number = mCadastralNumber.getText().toString();
            len = number.length();
            mVerifChanges = after;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = mCadastralNumber.getText().toString();
            // The watcher is removed while it reformats, so its own setText or edits to s do not
            // call it again; it is re-added right after.
            mCadastralNumber.removeTextChangedListener(this);

            // Example: typing one character gives after = 1 and the incremental path with the old
            // length; pasting ten characters gives after = 10, and the whole text is replaced by
            // the result of cadastralPlainText2REGEX.
            if (mVerifChanges > 2) {
                mCadastralNumber.setText(GlobalUtils.cadastralPlainText2REGEX(number));
            } else {
                GlobalUtils.inputCadastralPretty(number, s, len);
            }
            mCadastralNumber.addTextChangedListener(this);
            enableNextButton();


        }
    };


    /**
     * Shared by the type picker, address picker, house, cottage and garage fields; apartment and
     * housing do not have it, since enableNextButton never requires them.
     */
    private TextWatcher onMyEditTextChanged = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            enableNextButton();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableNextButton();
        }

    };


    @Override
    public void onClick(View v) {
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; flag 0 requests no special
     * hide behaviour.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The prefix is passed to the dictionary requests and the sign button, and onStop uses it as
     * the tag for cancelling requests.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P3_08.get();
    }

    @Override
    public void onStart() {
        // The cast requires the host activity to be a BaseServiceActivity; any other host throws
        // ClassCastException here.
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onStop() {
        // Volley does not deliver responses for cancelled requests, so pending dictionary
        // callbacks do not update the form after it stops.
        super.onStop();
        RequestManager.getInstance(getActivity()).getRequestQueue()
                .cancelAll(getServicePrefix());
    }

    @Override
    public JSONObject getParamsForEDS() {
        // Cadastral mode sends the IIN, the type id as a string and the cadastral number. Address
        // mode sends the address id and all five detail fields, including hidden ones, which may
        // still hold text entered for an earlier type.
        final JSONObject jObject = new JSONObject();
        try {
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("declarantUin", mEditTextIIN.getText());
                jObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                Log.e("address", Long.toString(mAddressId));
                Log.e("house", mHouse.getText().toString());
                jObject.put("declarantUin", mEditTextIIN.getText());
                jObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("address", Long.toString(mAddressId));
                jObject.put("house", mHouse.getText());
                jObject.put("housing", mHousing.getText());
                jObject.put("apartment", mApartment.getText());
                jObject.put("garage", mGarage.getText().toString());
                jObject.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // Builds the same keys and values as getParamsForEDS, for the mobile-signing path.
        JSONObject jObject = new JSONObject();
        try {
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("declarantUin", mEditTextIIN.getText());
                jObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                Log.e("address", Long.toString(mAddressId));
                Log.e("house", mHouse.getText().toString());
                jObject.put("declarantUin", mEditTextIIN.getText());
                jObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("address", Long.toString(mAddressId));
                jObject.put("house", mHouse.getText());
                jObject.put("housing", mHousing.getText());
                jObject.put("apartment", mApartment.getText());
                jObject.put("garage", mGarage.getText().toString());
                jObject.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    @Override
    public JSONObject getParamsForOTP() {
        // Builds the same keys and values as getParamsForEDS, for the OTP path.
        JSONObject jObject = new JSONObject();
        try {
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("declarantUin", mEditTextIIN.getText());
                jObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                Log.e("declarantUin", mEditTextIIN.getText().toString());
                Log.e("objectTypeId", Integer.toString(myCurrentObjectType));
                Log.e("address", Long.toString(mAddressId));
                Log.e("house", mHouse.getText().toString());
                jObject.put("declarantUin", mEditTextIIN.getText());
                jObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
                jObject.put("address", Long.toString(mAddressId));
                jObject.put("house", mHouse.getText());
                jObject.put("housing", mHousing.getText());
                jObject.put("apartment", mApartment.getText());
                jObject.put("garage", mGarage.getText().toString());
                jObject.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    @Override
    public String getIIN() {
        // Returned trimmed, unlike the declarantUin value placed in the JSON, which is the field's
        // text as entered.
        return mEditTextIIN.getText().toString().trim();
    }


}
