/*
 * Collects an account number, a city and a payment center for a land tax payment, then fetches the
 * matching receipts and opens ConfirmationPaymentLandTax with them. On resume, cities are loaded
 * through ServiceData. Choosing a city starts CitiesPaymentCenterRetrieveAsyncTask, which fills
 * the payment center dialog. The receipt button is enabled only once all three inputs are set, and
 * it starts ReceiptRetrieveAsyncTask. mCityCodeSelected and mPaymentCenterCode are shared state:
 * they are written on the UI thread by picker clicks, by autofill and by the tasks, and the
 * background work reads them. The save menu item stores the three values as a contract, and onStop
 * cancels pending requests and running tasks.
 */
package com.prilaro.kazakhstan.egov.fragment.s1001;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.AutofillContactFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceData;
import com.prilaro.kazakhstan.egov.model.City;
import com.prilaro.kazakhstan.egov.model.CityPaymentCenter;
import com.prilaro.kazakhstan.egov.model.Contract;
import com.prilaro.kazakhstan.egov.model.Receipts;
import com.prilaro.kazakhstan.egov.model.UserLocation;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.Service1001Utils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the contact and receipt buttons, and receives the contract
 * picked in AutofillContactFragment through onChooseElement.
 */
public class PaymentLandTax extends ServiceInformationFragment implements View.OnClickListener,
        AutofillContactFragment.OnChooseElementListener {
    /**
     * Dialog listing the cities. requestCities fills its items, it shows a loading state while
     * centers are fetched, and CitiesPaymentCenterRetrieveAsyncTask.onPostExecute closes it.
     */
    private CustomDialog mCityDialog;
    private MGOVPicker mCityPicker;
    private MGOVPicker mCityPickerPaymentCenter;
    private ButtonWithLoader mShowReceipt;
    /**
     * Shown at the end of onCreateView. It is dismissed when the city list arrives or fails, when
     * onResume restores a chosen center, or in onStop.
     */
    private ProgressDialog mProgressDialog;
    private UserLocation mLocation;
    private ImageButton mChooseContactButton;
    private AutoCompleteTextView mAccountNumberTextView;
    private TextView mCityCenter;
    private CustomDialog mPaymentCenterDialog;

    /**
     * Full city object, set only by a click in the city dialog. After autofill it is null and only
     * mCityCodeSelected holds the city.
     */
    private City mCitySelected;
    /**
     * Code of the chosen city. An empty string means no city, which keeps the receipt button
     * disabled.
     */
    private String mCityCodeSelected = "";
    /**
     * Chosen center object. It is cleared by autofill and whenever the stored code is missing from
     * a freshly loaded center list.
     */
    private CityPaymentCenter mCityPaymentCenterSelected;

    /**
     * paymentCenterType of the chosen center, sent with the receipt request. An empty string means
     * none is chosen.
     */
    private String mPaymentCenterCode = "";
    /**
     * Account number handed over by onChooseElement while this fragment is off screen. onResume
     * applies it once.
     */
    private String mAccountNumber = "";

    /**
     * Tasks are kept in fields so that onStop can cancel them and requestCities can tell whether a
     * center fetch is already under way.
     */
    private ReceiptRetrieveAsyncTask mReceiptRetrieveAsyncTask;
    private CitiesPaymentCenterRetrieveAsyncTask mCitiesPaymentCenterRetrieveAsyncTask;

    public static PaymentLandTax newInstance(Bundle args) {
        PaymentLandTax fragment = new PaymentLandTax();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the save action appears.
        setHasOptionsMenu(true);

        // Init dialogs
        mCityDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mPaymentCenterDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        View view = inflater.inflate(R.layout.fragment_service_10_01_city_pick, container, false);

        mChooseContactButton = (ImageButton) view.findViewById(R.id.choose_contact_button);
        // Guests get no contact button. Only signed-in users have it wired to onClick, which opens
        // the contact list.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mChooseContactButton.setOnClickListener(this);
        } else {
            mChooseContactButton.setVisibility(View.GONE);
        }

        mCityPicker = (MGOVPicker) view.findViewById(R.id.city_picker);
        mCityPicker.bindDialog(mCityDialog);

        mCityPickerPaymentCenter = (MGOVPicker) view.findViewById(R.id.city_payment_center);
        mCityPickerPaymentCenter.bindDialog(mPaymentCenterDialog);

        mCityCenter = (TextView) view.findViewById(R.id.payment_center);

        // The center label and picker stay hidden until a center list has loaded in
        // CitiesPaymentCenterRetrieveAsyncTask.onPostExecute.
        mCityCenter.setVisibility(View.GONE);
        mCityPickerPaymentCenter.setVisibility(View.GONE);

        mShowReceipt = (ButtonWithLoader) view.findViewById(R.id.show_receipt_button);
        mShowReceipt.setOnClickListener(this);

        mAccountNumberTextView = (AutoCompleteTextView) view.findViewById(R.id.account_number);
        // Re-validates on every change, including the setText in onResume, so autofilled values
        // update the button state without extra calls.
        mAccountNumberTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Closes the soft keyboard when the account field loses focus. The same is done for the
        // center label below.
        mAccountNumberTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mCityCenter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // Blocks the screen with an untitled loader until requestCities, started from onResume,
        // finishes.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        return view;
    }

    // Validar la entrada del usuario
    private void validateForm() {
        // For example, an account of "   " trims to length 0 and leaves the button disabled, even
        // when both codes are set.
        if (mAccountNumberTextView.getText().toString().trim().length() > 0 && !mPaymentCenterCode.equals("") && !mCityCodeSelected.equals("")) {
            mShowReceipt.setEnabled(true);
        } else {
            mShowReceipt.setEnabled(false);
        }
    }

    private void requestCities() {
        // Volley delivers these callbacks on the main thread. The getActivity checks skip UI work
        // once the fragment has been detached.
        ServiceData.requestCities(getActivity(), new Response.Listener<City[]>() {
            @Override
            public void onResponse(final City[] response) {
                if (getActivity() != null) {
                    // The picker stays usable only after the dialog has items to show.
                    mCityPicker.setEnabled(true);
                    mCityDialog.setItems(response, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The final response array is captured, so the clicked position
                            // indexes the same list the dialog shows.
                            mCitySelected = response[position];
                            mCityCodeSelected = mCitySelected.code;
                            mCityPicker.setText(mCitySelected.toString());

                            // Mostrar la lista de centros de pago
                            if (!mCityCodeSelected.equals("")) {
                                // The city dialog stays open with a loading state. The center
                                // task's onPostExecute closes it whether the fetch succeeds or
                                // fails.
                                mCityDialog.toggleDataLoading(true);
                                mCitiesPaymentCenterRetrieveAsyncTask = new CitiesPaymentCenterRetrieveAsyncTask();
                                mCitiesPaymentCenterRetrieveAsyncTask.execute();
                            } else {
                                // A city with an empty code starts no fetch, and the button is
                                // disabled.
                                mShowReceipt.setEnabled(false);
                                mCityDialog.dismiss();
                            }
                        }
                    });

                    // A city code already set by autofill or an earlier choice is matched against
                    // the fresh list to restore the picker text. Its payment centers are then
                    // fetched again unless a fetch is already running. If no city matches, the
                    // code is still kept and the fetch still runs.
                    if (!mCityCodeSelected.isEmpty()) {
                        for (int i = 0; i < response.length; i++) {
                            if (response[i].code.equals(mCityCodeSelected)) {
                                mCityPicker.setText(response[i].toString());
                                break;
                            }
                        }
                        // A new fetch starts only when none exists, or the last one was cancelled
                        // or finished. A pending or running task, such as one started by onResume,
                        // is left alone.
                        if (mCitiesPaymentCenterRetrieveAsyncTask == null || mCitiesPaymentCenterRetrieveAsyncTask.isCancelled()
                                || mCitiesPaymentCenterRetrieveAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                            mCitiesPaymentCenterRetrieveAsyncTask = new CitiesPaymentCenterRetrieveAsyncTask();
                            mCitiesPaymentCenterRetrieveAsyncTask.execute();
                        }
                    }

                    mProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    mProgressDialog.dismiss();
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseServiceActivity) getActivity()).showHeader(true);
        // A non-empty mAccountNumber, which only onChooseElement assigns, replaces the field
        // text once and is then cleared. The text watcher then re-runs validateForm.
        if (!mAccountNumber.isEmpty()) {
            mAccountNumberTextView.setText(mAccountNumber);
            mAccountNumber = "";
        }
        // Covers the first entry and the return from autofill, where onChooseElement has nulled
        // the city. requestCities then restores the picker text from mCityCodeSelected.
        if (mCitySelected == null) {
            requestCities();
        } else {
            // Covers a return to this fragment with a city already chosen, for example by going
            // back from the confirmation screen. The picker is restored from the object and the
            // list is still reloaded.
            mCityPicker.setEnabled(true);
            mCityCodeSelected = mCitySelected.code;
            mCityPicker.setText(mCitySelected.toString());

            requestCities();
            if (mCityPaymentCenterSelected == null) {
                mCitiesPaymentCenterRetrieveAsyncTask = new CitiesPaymentCenterRetrieveAsyncTask();
                mCitiesPaymentCenterRetrieveAsyncTask.execute();
            } else {
                // A chosen center is restored straight away, so the button can be enabled without
                // waiting. The fetch below then refills the center dialog's items, and it keeps
                // the center only if its code is still listed.
                mPaymentCenterDialog.dismiss();
                mCityPickerPaymentCenter.setVisibility(View.VISIBLE);
                mCityPickerPaymentCenter.setEnabled(true);
                mPaymentCenterCode = mCityPaymentCenterSelected.paymentCenterType;
                mCityPickerPaymentCenter.setText(mCityPaymentCenterSelected.toString());
                mProgressDialog.dismiss();
                validateForm();
                mCitiesPaymentCenterRetrieveAsyncTask = new CitiesPaymentCenterRetrieveAsyncTask();
                mCitiesPaymentCenterRetrieveAsyncTask.execute();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu provides the action_save item handled below.
        inflater.inflate(R.menu.service1003, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than save fall through to the superclass, which decides whether they were
        // handled.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_save:
                // Saving requires the same three values as validateForm. Otherwise an error dialog
                // is shown and nothing is sent.
                if (mAccountNumberTextView.getText().toString().trim().isEmpty() || mCityCodeSelected.isEmpty() || mPaymentCenterCode.isEmpty()) {

                    GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_contract_form_k1001), getActivity());
                } else {
                    View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.styled_edittext, null);
                    final EditText nameEditText = (EditText) alertView.findViewById(R.id.name_edittext);
                    final CustomDialog inputDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL, alertView);
                    inputDialog.setTitle(R.string.title_indicate_name);
                    inputDialog.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name shows an error and keeps the name dialog open, because
                            // dismiss is reached only in the other branch.
                            if (nameEditText.getText().toString().trim().length() == 0) {
                                GlobalUtils.showErrorDialog(getResources().getString(R.string.error_empty_name), getActivity());
                            } else {
                                JSONObject params = new JSONObject();

                                // The contract fields are serialised into a string stored under
                                // contractValue. For example, params becomes name "Home", provider
                                // "" and contractValue "{\"cityCode\":...,\"accountNumber\":...}".
                                // onChooseElement reads the cityCode and paymentCenterCode keys
                                // back, so those names must stay in step.
                                JSONObject contractValue = new JSONObject();
                                try {
                                    params.put("name", nameEditText.getText().toString());
                                    params.put("provider", "");
                                    contractValue.put("cityCode", mCityCodeSelected);
                                    // City and center names come from the picker texts, trimmed.
                                    // The account number below is sent untrimmed.
                                    contractValue.put("cityName", mCityPicker.getText().toString().trim());
                                    contractValue.put("paymentCenterCode", mPaymentCenterCode);
                                    contractValue.put("paymentCenterName", mCityPickerPaymentCenter.getText().toString().trim());
                                    contractValue.put("accountNumber", mAccountNumberTextView.getText().toString());
                                    params.put("contractValue", "" + contractValue.toString());
                                } catch (JSONException e) {
                                    // On a JSON error the trace is printed and the request is
                                    // still sent with whatever fields were put.
                                    e.printStackTrace();
                                }

                                // The contract is filed under this service's prefix and the user's
                                // IIN from preferences.
                                ServiceData.insertContract(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), params, new Response.Listener<Void>() {
                                    @Override
                                    public void onResponse(Void response) {
                                        GlobalUtils.showErrorDialog(getString(R.string.success), getString(R.string.contact_saved), getActivity());
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                                    }
                                });
                                // The name dialog closes as soon as the request is queued. The
                                // result arrives later as its own dialog.
                                inputDialog.dismiss();
                            }
                        }
                    });
                    inputDialog.show();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops queued Volley requests tagged with this service's prefix, so the city and save
        // callbacks do not fire after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A cancelled AsyncTask does not run onPostExecute, so the inputs are unlocked here
        // instead.
        if (mReceiptRetrieveAsyncTask != null && mReceiptRetrieveAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mReceiptRetrieveAsyncTask.cancel(true);
            enableButtons(true);
        }
        if (mCitiesPaymentCenterRetrieveAsyncTask != null && mCitiesPaymentCenterRetrieveAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCitiesPaymentCenterRetrieveAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click handled here first closes the soft keyboard.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.choose_contact_button:
                // The contact list replaces this fragment on the back stack. It reports the choice
                // through onChooseElement before this fragment resumes.
                AutofillContactFragment fragment = AutofillContactFragment.newInstance(getServicePrefix(), getActionBarTitle(), false);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                        .addToBackStack(null).commit();
                break;
            case R.id.show_receipt_button:
                // Inputs are locked and the loader is shown while receipts load. They are unlocked
                // again only on failure or when onStop cancels the task, because success replaces
                // this fragment.
                enableButtons(false);
                mReceiptRetrieveAsyncTask = new ReceiptRetrieveAsyncTask();
                // The trimmed account number is passed as the parameter. The center code is read
                // from the field when the task runs.
                mReceiptRetrieveAsyncTask.execute(mAccountNumberTextView.getText().toString().trim());
                break;
        }
    }

    // Habilitar o deshabilitar los botones
    public void enableButtons(boolean flag) {
        mShowReceipt.toggleLoader(!flag);
        mAccountNumberTextView.setEnabled(flag);
        mCityPicker.setEnabled(flag);
        mCityPickerPaymentCenter.setEnabled(flag);
    }

    @Override
    public String getServicePrefix() {
        // This prefix tags the Volley requests cancelled in onStop and identifies the service for
        // saved contracts and autofill.
        return ServicePrefixEnum.K10_01.get();
    }

    // Ocultar el teclado
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onChooseElement(Contract item) {
        mAccountNumber = item.getNumberPretty(Contract.ACCOUNT);
        mCitySelected = null;
        mCityPaymentCenterSelected = null;
        try {
            JSONObject obj = new JSONObject(item.contractNumber);
            mCityCodeSelected = obj.getString("cityCode");
            mPaymentCenterCode = obj.getString("paymentCenterCode");
        } catch (JSONException e) {
            e.printStackTrace();
            mCityCodeSelected = "";
            mPaymentCenterCode = "";
        }
    }

    /**
     * Fetches receipts for an account and the current center. The result string is "" on success,
     * "0" when there is no network, or otherwise the message of the exception that was thrown.
     */
    private class ReceiptRetrieveAsyncTask extends AsyncTask<String, Void, String> implements DialogInterface.OnDismissListener {
        /**
         * Written on the background thread and read in onPostExecute.
         */
        private Receipts mReceipts;

        @Override
        protected String doInBackground(String... item) {
            String httpErrorCode = "";
            String accountNumber = item[0];
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                httpErrorCode = "0";
            } else {
                try {
                    mReceipts = Service1001Utils.requestReceipts(getActivity(),
                            accountNumber, mPaymentCenterCode);
                } catch (Exception e) {
                    // The exception message becomes the error code. A null or non-numeric message
                    // ends up as a server fault in onPostExecute.
                    httpErrorCode = e.getMessage();
                }
            }
            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode) {
            // Success needs receipts with a customerId and an empty code. For example, receipts
            // whose customerId is null give "", which fails the numeric pattern and shows
            // server_fault.
            if (mReceipts != null && mReceipts.customerId != null && httpErrorCode != null && httpErrorCode.equals("")) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(ExtrasUtils.EXTRA_RECEIPTS, mReceipts);
                ConfirmationPaymentLandTax fragment = ConfirmationPaymentLandTax.newInstance(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                        .addToBackStack(null).commit();
            } else {
                enableButtons(true);
                // Numeric codes are mapped in turn: 0 to no network, Constants.UNAUTHORIZED to
                // forbiddenError, either timeout constant to connection_timeout, 404 to bill not
                // found, and anything else to server_fault.
                if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
                    if (Integer.parseInt(httpErrorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == Constants.UNAUTHORIZED) {
                        GlobalUtils.forbiddenError(getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == Constants.CONNECTION_TIMED_OUT_CODE
                            || Integer.parseInt(httpErrorCode) == Constants.SOCKET_TIMED_OUT_CODE) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_NOT_FOUND) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.bill_number_info_not_found), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (getStatus() != AsyncTask.Status.FINISHED) {
                cancel(true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    // Obtener centro de pago de la ciudad seleccionada
    private class CitiesPaymentCenterRetrieveAsyncTask extends AsyncTask<String, Void, String> implements
            DialogInterface.OnDismissListener {
        private CityPaymentCenter[] mCitiesPaymentCenters;

        @Override
        protected String doInBackground(String... item) {
            String httpErrorCode = "";
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                httpErrorCode = "0";
            } else {
                try {
                    mCitiesPaymentCenters = Service1001Utils.requestCitiesPaymentCenters(getActivity(), mCityCodeSelected);
                } catch (Exception e) {
                    httpErrorCode = e.getMessage();
                }
            }
            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode) {
            // The city dialog and its loading state are closed on both success and failure.
            mCityDialog.dismiss();
            mCityDialog.toggleDataLoading(false);
            if (httpErrorCode != null && httpErrorCode.equals("")) {
                // The text is cleared first so that a center from a previously selected city does
                // not stay shown. It is refilled only when the stored code matches one of the new
                // centers; otherwise the stored center is dropped.
                mCityPickerPaymentCenter.setText("");
                boolean centerFound = false;
                if (!mPaymentCenterCode.isEmpty()) {
                    for (int i = 0; i < mCitiesPaymentCenters.length; i++) {
                        if (mCitiesPaymentCenters[i].paymentCenterType.equals(mPaymentCenterCode)) {
                            mCityPickerPaymentCenter.setText(mCitiesPaymentCenters[i].toString());
                            centerFound = true;
                            break;
                        }
                    }
                }
                // For example, after a switch to a city whose centers do not include the stored
                // code, the code and object are cleared and validateForm disables the button.
                if (!centerFound) {
                    mPaymentCenterCode = "";
                    mCityPaymentCenterSelected = null;
                    validateForm();
                }

                // The center picker is revealed and enabled only after a successful load.
                mCityCenter.setVisibility(View.VISIBLE);
                mCityPickerPaymentCenter.setVisibility(View.VISIBLE);
                mCityPickerPaymentCenter.setEnabled(true);
                mPaymentCenterDialog.setItems(mCitiesPaymentCenters, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores both the object and its code, so that onResume can restore the
                        // choice and the receipt task can read the code.
                        mCityPaymentCenterSelected = mCitiesPaymentCenters[position];
                        mPaymentCenterCode = mCitiesPaymentCenters[position].paymentCenterType;
                        mCityPickerPaymentCenter.setText(mCitiesPaymentCenters[position].toString());
                        // Re-checks the three values here instead of calling validateForm.
                        if (!mAccountNumberTextView.getText().toString().isEmpty() && !mCityCodeSelected.equals("")
                                && !mPaymentCenterCode.equals("")) {
                            mShowReceipt.setEnabled(true);
                        } else {
                            mShowReceipt.setEnabled(false);
                        }
                        mPaymentCenterDialog.dismiss();
                    }
                });
            } else {
                // The same code mapping as the receipt task, except that 404 has no special case
                // here and falls through to server_fault.
                if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
                    if (Integer.parseInt(httpErrorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == Constants.UNAUTHORIZED) {
                        GlobalUtils.forbiddenError(getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == Constants.CONNECTION_TIMED_OUT_CODE
                            || Integer.parseInt(httpErrorCode) == Constants.SOCKET_TIMED_OUT_CODE) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (getStatus() != AsyncTask.Status.FINISHED) {
                cancel(true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
