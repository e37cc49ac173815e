/*
 * Runs the SR_06 service screen: the user picks a population service center, supplies an IIN, and
 * moves on to RequestFragment. A center can come from three places: the fragment arguments, a
 * dialog that steps down the KATO hierarchy and then lists that KATO's centers, or a pick on the
 * NearbyActivity map. All three write the displayed address and mServiceCenterCode, which the Next
 * button reads. A second path looks up persons by name and birth date and copies a chosen person's
 * IIN into the IIN field. Pending Volley requests tagged with the service prefix are cancelled
 * when the fragment stops.
 */
package com.prilaro.kazakhstan.egov.fragment.sr06;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.activity.NearbyActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.KATO;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.model.Place;
import com.prilaro.kazakhstan.egov.model.ServiceCentersType;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment is its own listener for clicks, text watching and birth-date changes. Most UI
 * wiring happens in onCreateView, so the view fields are null before it runs.
 */
public class SelectCHS extends ServiceInformationFragment implements View.OnClickListener, TextWatcher, StateChangeListener,
                                                                     CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener {

    /**
     * Request code for the map pick, started in onClick and matched in onActivityResult.
     */
    public static final int PICK_SERVICE_CENTER_CODE = 100;

    private MGOVPicker mSelectCHSButton;

    private ButtonWithLoader mNextButton;
    private ButtonWithLoader mFindButton;
    private MGOVPicker mDatePicker;
    private CheckBox mUnknownIIN;
    private EditText mLastNameEdit;
    private EditText mFirstNameEdit;
    private EditText mMiddleNameEdit;
    private ViewSwitcher mViewSwitcherType;

    private KATO mSelectedKato;
    private CustomDialog mSelectCHSDialog;
    private CustomDialog mBirthDateDialog;
    private DatePicker mBirthDatePicker;
    private EditText mIinEditText;

    private TextView mChsWarningTextView;

    private TextView mIinWarningTextView;
    private CustomDialog mPersonsDialog;

    private ServiceCentersType mServiceCenter;
    private ArrayList<PersonShort> personIIN;
    private ImageButton mShowMapButton;

    /**
     * Set only when the arguments carry a service-center address. In that case the KATO dialog is
     * never loaded and the picker stays disabled.
     */
    private boolean isFromNearby;

    /**
     * Code sent on as EXTRA_SERVICE_CENTER_CODE. It is set from the arguments, a dialog pick or a
     * map result, and it is cleared by the dialog's close button.
     */
    private String mServiceCenterCode;

    /**
     * Written by the lookup in checkIIN. While it is true, no new lookup starts for a full-length
     * IIN.
     */
    private boolean isValidIIN;

    private PersonShort userInfo;

    /**
     * Contract for items that expose latitude, longitude, title, description and an int
     * identifier.
     */
    public interface Mapable {
        double getLatCoordinate();
        double getLongCoordinate();
        String getDescription();
        String getTitle();
        int getIdentifier();
    }

    /**
     * The bundle becomes the fragment arguments. onCreateView reads the service-center address and
     * code from it, and the Next button copies its action-bar title.
     */
    public static SelectCHS newInstance(Bundle extras) {
        SelectCHS f = new SelectCHS();
        f.setArguments(extras);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_service_sr_06_select_chs, container, false);
        // One persons dialog is reused for every search, and each Find click clears its content
        // first.
        mPersonsDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mPersonsDialog.setTitle(R.string.search_button);
        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_person_btn);
        mFindButton.setOnClickListener(this);
        mViewSwitcherType = (ViewSwitcher) view.findViewById(R.id.viewSwitcherType);
        mLastNameEdit = (EditText)  view.findViewById(R.id.lastname_edittext);
        mFirstNameEdit = (EditText) view.findViewById(R.id.firstname_edittext);
        mMiddleNameEdit = (EditText) view.findViewById(R.id.middle_edittext);
        mUnknownIIN = (CheckBox) view.findViewById(R.id.unknown_iin_btn);
        mDatePicker = (MGOVPicker) view.findViewById(R.id.datePicker);
        mChsWarningTextView = (TextView) view.findViewById(R.id.chs_button_warning_text_view);
        mIinWarningTextView = (TextView) view.findViewById(R.id.iin_warning_text_view);


        Calendar calendar = Calendar.getInstance();
        // The picker is built in code rather than inflated. It starts at today's date and reports
        // changes to onDateChanged, which writes the padded date text.
        mBirthDatePicker = new DatePicker(getActivity());
        mBirthDatePicker.setId(0);
        mBirthDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
        mBirthDatePicker.setCalendarViewShown(false);
        // Blocking descendant focus keeps the picker's inner number fields from taking focus while
        // the date is scrolled.
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // The dialog hosts the picker, and bindDialog ties the birth-date field to this dialog.
        mBirthDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mBirthDatePicker);
        mDatePicker.bindDialog(mBirthDateDialog);
        mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Writes the picker's date as d.M.yyyy without padding, e.g. 5.3.1990. The month
                // is 0-based, hence the +1.
                mDatePicker.setText(mBirthDatePicker.getDayOfMonth() + "." + (mBirthDatePicker.getMonth() + 1 ) + "." + mBirthDatePicker.getYear());
                dialog.dismiss();
            }
        });

        // The unknown-IIN box is hidden and disabled and starts unchecked, so updateLayout below
        // selects child 1 of the switcher.
        mUnknownIIN.setEnabled(false);
        mUnknownIIN.setVisibility(View.GONE);
        isValidIIN = false;
        mSelectCHSDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);

        // Signed-in users get their stored IIN prefilled. Guests start with an empty field.
        if(!SharedPreferencesUtils.getLoggedAsGuest(getActivity())){
            mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        }else{
            mIinEditText.setText("");
        }

        mSelectCHSButton = (MGOVPicker) view.findViewById(R.id.chs_button);
        mNextButton = (ButtonWithLoader) view.findViewById(R.id.next_button);

        mNextButton.setOnClickListener(this);

        mSelectCHSButton.bindDialog(mSelectCHSDialog);
        mSelectCHSDialog.setTitle(R.string.title_name_chs);
        mShowMapButton = (ImageButton) view.findViewById(R.id.show_map_button);

        mShowMapButton.setOnClickListener(this);
        mShowMapButton.setEnabled(false);


        // Arriving with a preselected center: the address is shown, its warning hidden and the
        // picker locked. The code comes from the arguments and is null if that extra is absent.
        if(getArguments().getString(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS) != null){
            isFromNearby = true;
            mSelectCHSButton.setText(getArguments().getString(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS));
            mChsWarningTextView.setVisibility(View.GONE);
            mSelectCHSButton.setEnabled(false);

            mServiceCenterCode = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE);
        }


        // With no preselected center, the dialog is filled with the top KATO level, which is
        // requested with a null parent.
        mSelectedKato = null;
        if (!isFromNearby) {
            getPSCHierarchical(mSelectedKato);
        }

        // Closing the center dialog discards the whole selection (KATO, text, object and code) and
        // reloads the root level, so the next opening starts from the top.
        mSelectCHSDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedKato = null;
                mSelectCHSButton.setText(null);
                mServiceCenter = null;
                mServiceCenterCode = null;
                mSelectCHSDialog.dismiss();
                getPSCHierarchical(mSelectedKato);
            }
        });

        // Hides the soft keyboard once the IIN field loses focus.
        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(v);

                }
            }
        });
        updateLayout(mUnknownIIN.isChecked());

        return view;
    }

    @Override
    public String getServicePrefix() {
        // The same prefix is passed to every request here, and it is the tag that cancelAll uses
        // in onStop and in the center-list error path.
        return ServicePrefixEnum.SR_06.get();
    }

    /**
     * Fills the center dialog with the service centers of one KATO id. The loader stays on until
     * the response or error arrives.
     */
    private void getPSCLineary(String katoID) {
        mSelectCHSDialog.toggleDataLoading(true);
        DictionaryData.getServiceCentersType(getActivity(), getServicePrefix(), katoID, new Response.Listener<ArrayList<ServiceCentersType>>() {
            @Override
            public void onResponse(ArrayList<ServiceCentersType> response) {


                mSelectCHSDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The pick keeps the whole center object plus its display text and code,
                        // which is what Next sends.
                        mServiceCenter = (ServiceCentersType) adapterView.getItemAtPosition(i);
                        mSelectCHSButton.setText(mServiceCenter.toString());
                        mServiceCenterCode = mServiceCenter.getCode();
                        mSelectCHSDialog.dismiss();
                        // Reloads the root KATO level so a reopened dialog starts from the top.
                        // The chosen center stays selected.
                        getPSCHierarchical(null);

                    }
                });

                mSelectCHSDialog.toggleDataLoading(false);
                // Both controls are enabled only after a list is in place, so the user can reopen
                // the dialog or switch to the map.
                mSelectCHSButton.setEnabled(true);
                mShowMapButton.setEnabled(true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mShowMapButton.setEnabled(true);
                mSelectCHSDialog.toggleDataLoading(false);
                // Drops every other request still queued under this service's tag before the error
                // is shown.
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    // Walks down the KATO hierarchy; once a level has no children, loads the service centers of that KATO.
    private void getPSCHierarchical(final KATO parent) {

        // Each call replaces the dialog items, so a pick keeps the dialog open and shows the next
        // level down.
        mSelectCHSDialog.toggleDataLoading(true);
        DictionaryData.getKatoList(getActivity(), getServicePrefix(), parent, new Response.Listener<ArrayList<KATO>>() {
            @Override
            public void onResponse(final ArrayList<KATO> result) {

                mSelectCHSDialog.toggleDataLoading(false);
                // A non-empty list means the parent still has children. Example: root → region →
                // district; when a district returns no children, its centers are loaded instead.
                if (result != null && !result.isEmpty()) {
                    mSelectCHSDialog.setItems(new ArrayList(result), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            KATO selectedKato = (KATO) adapterView.getItemAtPosition(i);
                            getPSCHierarchical(selectedKato);

                        }
                    });
                    mSelectCHSButton.setEnabled(true);
                    mShowMapButton.setEnabled(true);

                } else {
                    // An empty or null list marks the parent as the leaf KATO whose centers are
                    // wanted.
                    mSelectedKato = parent;

                    getPSCLineary(mSelectedKato.getId());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mShowMapButton.setEnabled(true);
                mSelectCHSDialog.toggleDataLoading(false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }


    /**
     * Pairs with the removal in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSelectCHSButton.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley does not deliver responses for cancelled requests, so dialog loads started here
        // cannot touch the screen after it stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watchers added in onResume and onViewCreated before the views go away.
        mIinEditText.removeTextChangedListener(this);
        mSelectCHSButton.removeTextChangedListener(this);
    }

    /**
     * Hides the IIN warning once any text exists and clears validity below DEFAULT_IIN_SIZE
     * characters. At full trimmed length, if the IIN is not yet confirmed, it hides the keyboard
     * and looks up the person: a success sets isValidIIN, an error clears it.
     */
    private void checkIIN(){

        if(!mIinEditText.getText().toString().isEmpty())
            mIinWarningTextView.setVisibility(View.GONE);

        if(mIinEditText.getText().toString().trim().length() < Constants.DEFAULT_IIN_SIZE)
            isValidIIN = false;

        if(!isValidIIN && mIinEditText.getText().toString().trim().length() >= Constants.DEFAULT_IIN_SIZE) {

            hideIINKeyboard();
            String iin = mIinEditText.getText().toString();
            UserData.getPersons(getActivity(), getServicePrefix(), iin, new Response.Listener<PersonShort>() {
                @Override
                public void onResponse(PersonShort response) {

                    isValidIIN = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    isValidIIN = false;

                }
            });
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onStateChange() {

    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden for every click, using the clicked view's window token.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()){
            case R.id.next_button:

                // The loader shows while isFormValid runs. If validation fails it is turned off
                // again and the warnings stay visible.
                mNextButton.toggleLoader(true);
                if(!isFormValid()) { mNextButton.toggleLoader(false); break; }

                // The next step receives the action-bar title from this fragment's own arguments,
                // the raw IIN text, the displayed center address and mServiceCenterCode.
                Bundle extras = new Bundle();
                extras.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE,  getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
                extras.putString(ExtrasUtils.EXTRA_IIN,    mIinEditText.getText().toString());
                extras.putString(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS, mSelectCHSButton.getText().toString());
                extras.putString(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE, mServiceCenterCode);
                RequestFragment fragment = RequestFragment.newInstance(extras);

                // Adding to the back stack lets Back return to this form with its entries kept.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container ,
                                                                                                         fragment).addToBackStack(null).commit();
                mNextButton.toggleLoader(false);
            break;

            case R.id.find_person_btn:

                // The dialog opens with a loader before the request, so the user sees progress
                // while the search runs.
                mPersonsDialog.clearContentView();
                mPersonsDialog.toggleDataLoading(true);
                mPersonsDialog.show();

                Calendar calendar = Calendar.getInstance();



                // The birth-date field must parse as a date, or the dialog closes with no request.
                // An empty field throws ParseException and leaves birthDate null. Unpadded text
                // such as 5.3.1990 still parses, because the fields are separated by dots.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                Date birthDate = null;
                try {
                    birthDate = dateFormat.parse(mDatePicker.getText().toString().trim());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(birthDate == null)
                {
                    mPersonsDialog.dismiss();
                    break;
                }
                // The timestamp is built from the picker's fields at 18:00:00.000, not from the
                // parsed text. The zone is set before any millis are computed, so the fields are
                // read as GMT; for example, 5 Mar 1990 becomes 1990-03-05T18:00:00Z.
                calendar.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth(), 18, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                long Millis = (calendar.getTimeInMillis());


                UserData.requestPersonIIN(getActivity(), getServicePrefix(), mFirstNameEdit.getText().toString(),mMiddleNameEdit.getText().toString(), mLastNameEdit.getText().toString(),Millis, new Response.Listener<ArrayList<PersonShort>>() {
                    @Override
                    public void onResponse(ArrayList<PersonShort> response) {


                            mPersonsDialog.toggleDataLoading(false);
                            personIIN = response;
                            // With no matches the dialog shows a no-data message, and its close
                            // button only dismisses it.
                            if(personIIN.size() == 0) {
                                mPersonsDialog.setEmptyData(getString(R.string.no_data_found));
                                mPersonsDialog.setOnCloseListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mPersonsDialog.dismiss();
                                    }
                                });
                            }
                            else {
                                // With matches, closing the dialog takes the first person in the
                                // list, while tapping a row takes that row. Either way the IIN
                                // field is filled and the unknown-IIN box is unchecked.
                                mPersonsDialog.setOnCloseListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        userInfo = personIIN.get(0);
                                        mIinEditText.setText(userInfo.iin);
                                        mUnknownIIN.setChecked(false);
                                        mPersonsDialog.dismiss();
                                    }
                                });

                                mPersonsDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        userInfo = personIIN.get(i);
                                        mIinEditText.setText(userInfo.iin);
                                        mUnknownIIN.setChecked(false);
                                        mPersonsDialog.dismiss();
                                    }
                                });
                            }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        mPersonsDialog.toggleDataLoading(false);
                        mPersonsDialog.dismiss();
                        // A 404 gets its own not-found message. Any other failure goes through
                        // handleHttpError with a close listener that finishes the activity.
                        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                        } else {
                            GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                        }
                    }
                });
            break;

            case R.id.show_map_button:

                // The map button stays disabled for 2000 ms after launch, so a second tap in that
                // window cannot start another map activity.
                mShowMapButton.setEnabled(false);

                Intent mapIntent = new Intent(getActivity(), NearbyActivity.class);
                // The marker type tells NearbyActivity which kind of place to show. The pick comes
                // back through onActivityResult.
                mapIntent.putExtra(ExtrasUtils.EXTRA_MARKER_TYPE, "POPULATIONSERVICECENTERS");
                startActivityForResult(mapIntent, PICK_SERVICE_CENTER_CODE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mShowMapButton.setEnabled(true);
                    }
                }, 2000);
            break;


        }
    }

    /**
     * A checked unknown-IIN box shows child 0 of the switcher; an unchecked box shows child 1.
     */
    private void updateLayout(boolean isChecked) {
        mViewSwitcherType.setDisplayedChild(isChecked ? 0 : 1);

    }

    /**
     * Next needs the unknown-IIN box checked plus a last name, first name and birth date. Find
     * needs the box unchecked and a trimmed IIN of exactly DEFAULT_IIN_SIZE characters.
     */
    private void validateForm(){
        mNextButton.setEnabled(mUnknownIIN.isChecked()
                && !mSelectCHSButton.equals("")
                && !mLastNameEdit.getText().toString().trim().equals("")
                && !mFirstNameEdit.getText().toString().trim().equals("")
                && !mDatePicker.getText().toString().trim().equals("")

        );

        mFindButton.setEnabled(!mUnknownIIN.isChecked()
                && mIinEditText.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE
                && !mSelectCHSButton.equals(""));
    }

    /**
     * Both checks always run, so the center and IIN warnings can appear together. The IIN length
     * is checked untrimmed, so a trailing space makes an otherwise full IIN fail.
     */
    private boolean isFormValid(){

        boolean formIsValid = true;

        if(mSelectCHSButton.getText().toString().isEmpty()) {
            mChsWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if(mIinEditText.getText().toString().length() != Constants.DEFAULT_IIN_SIZE) {
            mIinWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        return formIsValid;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Swaps the switcher whenever the unknown-IIN box changes.
        updateLayout(isChecked);

    }

    /**
     * The month argument is 0-based. Parsing and reformatting adds zero padding: day 5, month 2,
     * year 1990 gives "5.3.1990", which becomes "05.03.1990". A parse failure is only logged and
     * leaves the field unchanged.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        month += 1;
        String date = day + "." + month + "." + year;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(date));
            mDatePicker.setText(dateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only successful map picks. A missing place leaves the current selection as it is,
     * and a pick updates the text and code but not mServiceCenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_SERVICE_CENTER_CODE
                && resultCode == Activity.RESULT_OK) {

            Place place = (Place) data.getSerializableExtra(ExtrasUtils.EXTRA_SELECTED_PLACE_TYPE);
            if (place != null) {
                mSelectCHSButton.setText(place.getDisplayName());
                mServiceCenterCode = place.getCode();
            }

        }

    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same as hideKeyboard, but always uses the IIN field's window.
     */
    public void hideIINKeyboard(){
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mIinEditText.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        // The cast requires the host activity to be a BaseServiceActivity; any other host throws
        // ClassCastException here.
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watchers attach on every resume and detach only in onDestroyView.
        mIinEditText.addTextChangedListener(this);
        mDatePicker.addTextChangedListener(this);
        mLastNameEdit.addTextChangedListener(this);
        mFirstNameEdit.addTextChangedListener(this);
        mMiddleNameEdit.addTextChangedListener(this);
    }

    /**
     * Used after a failed person search: closing the error dialog also finishes the host activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

}
