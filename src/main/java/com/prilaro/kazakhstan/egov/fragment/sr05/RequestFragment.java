/*
 * Runs the search screen of the SR_05 service, where the user types an IIN and a request code or
 * fills both by scanning a QR code, then searches. The search button is enabled only while the IIN
 * has the expected length and the code is non-empty. A search passes the service prefix to the
 * request helper and, on a non-empty answer, replaces the container with ResultDetailFragment on
 * the back stack. onStop cancels queued requests tagged with that prefix. Scan results arrive
 * through onActivityResult before onResume, and mFilledFromScan keeps onResume from overwriting
 * them.
 */
package com.prilaro.kazakhstan.egov.fragment.sr05;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.activity.QRCodeReaderActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DocumentData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.DocsEGov;
import com.prilaro.kazakhstan.egov.model.DocsEGovQrCode;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, TextWatcher {

    private EditText mIINInputText;
    private EditText mCode;
    private EditText mDocId;
    private TextView mDocIdLabel, mLink;
    private ButtonWithLoader mSearch;
    private ButtonWithLoader mQRCodeReader;
    /**
     * Chooses the lookup in onClick: false searches by IIN and code, true searches by the document
     * id field, whose views onCreateView hides.
     */
    private boolean mQrCode = false;
    /**
     * Set when a valid scan fills the fields and cleared by the next onResume, which would
     * otherwise replace the scanned IIN.
     */
    private boolean mFilledFromScan = false;

    /**
     * Request code for the scanner activity; onActivityResult ignores results that carry any other
     * code.
     */
    private static int QRCODE_READER = 10;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setArguments(bundle);
        return requestFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sr_05_request, container, false);
        mSearch = (ButtonWithLoader) view.findViewById(R.id.iin_search_button);
        mSearch.setOnClickListener(this);
        mQRCodeReader = (ButtonWithLoader) view.findViewById(R.id.qrcode_reader_button);
        mQRCodeReader.setOnClickListener(this);
        mIINInputText = (EditText) view.findViewById(R.id.iin_edittext);
        // Both fields share this watcher, so an edit to either one re-evaluates the search button
        // in onTextChanged.
        mIINInputText.addTextChangedListener(this);
        mCode = (EditText) view.findViewById(R.id.code_edittext);
        mCode.addTextChangedListener(this);
        mDocId = (EditText) view.findViewById(R.id.doc_id_qrcode_edittext);
        mDocIdLabel = (TextView) view.findViewById(R.id.doc_id_qrcode_label_textview);
        mLink = (TextView) view.findViewById(R.id.link_text_view);
        // The document id input and its label stay hidden; only the mQrCode branch of onClick
        // reads the field.
        mDocId.setVisibility(View.GONE);
        mDocIdLabel.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued Volley requests tagged with this service's prefix, so their listeners do
        // not run after the fragment stops. It then clears the loader, because no callback will
        // clear it now.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        mSearch.toggleLoader(false);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before either action, since both leave or cover this screen.
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.qrcode_reader_button:
                Intent intent = new Intent(getActivity(), QRCodeReaderActivity.class);
                // The scanned text comes back to onActivityResult under the QRCODE_READER code.
                startActivityForResult(intent, QRCODE_READER);
                break;
            case R.id.iin_search_button:
                // Every response and error path below turns the loader off again.
                mSearch.toggleLoader(true);
                if (!mQrCode) {
                    UserData.getDocsEgov(getActivity(), getServicePrefix(), mIINInputText.getText().toString(),
                            mCode.getText().toString(), new Response.Listener<DocsEGov>() {
                                @Override
                                public void onResponse(DocsEGov response) {
                                    // An answer with no creation date, no user name and no
                                    // download URLs counts as empty, just like null. If any one of
                                    // them is set, the result screen is shown.
                                    if (response == null || (response.creationDate == null &&
                                            response.userName == null && response.downloadUrls == null))
                                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.empty_list), getActivity());
                                    else {
                                        // Passes trimmed copies of the IIN and code the search
                                        // used.
                                        ResultDetailFragment resultDetailFragment = ResultDetailFragment.newInstance(response, mIINInputText.getText().toString().trim(), mCode.getText().toString().trim());
                                        // Replaces the search screen and adds it to the back
                                        // stack, so Back returns here and onResume then resets the
                                        // IIN field.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, resultDetailFragment).addToBackStack(null).commit();
                                    }
                                    mSearch.toggleLoader(false);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                    mSearch.toggleLoader(false);
                                }
                            });
                } else {
                    // Looks the document up by the document id field and shows
                    // ResultDetailQRCodeFragment for any non-null answer.
                    DocumentData.getInfoByDocId(getActivity(), getServicePrefix(), mDocId.getText().toString(), new Response.Listener<DocsEGovQrCode>() {
                        @Override
                        public void onResponse(DocsEGovQrCode response) {
                            if (response == null) {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.empty_list), getActivity());
                            } else {
                                ResultDetailQRCodeFragment resultDetailFragment = ResultDetailQRCodeFragment.newInstance(response);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, resultDetailFragment).addToBackStack(null).commit();
                            }
                            mSearch.toggleLoader(false);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GlobalUtils.handleHttpError(getActivity(), error);
                            mSearch.toggleLoader(false);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the result screen, so the IIN field
        // is reset, except on the resume right after a scan filled it. A signed-in user gets the
        // stored IIN; a guest gets an empty field.
        if (mFilledFromScan) {
            mFilledFromScan = false;
        } else if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mIINInputText.setText(SharedPreferencesUtils.getIin(getActivity()));
        } else {
            mIINInputText.setText(null);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public String getServicePrefix() {
        // The prefix is used both as the key for the data lookups and as the tag onStop cancels
        // by.
        return ServicePrefixEnum.SR_05.get();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        if (requestCode == QRCODE_READER) {
            switch (resultCode) {
                // Any result code other than RESULT_OK, such as a closed scanner, leaves the
                // fields untouched.
                case Activity.RESULT_OK:
                    String result = data.getStringExtra(ExtrasUtils.EXTRA_CODE_READER);
                    // The scan is read as newline-separated lines: there must be at least three,
                    // and the first must trim to 12 characters. For example, three lines
                    // "123456789012", "AB12" and "x" fill IIN 123456789012 and code AB12. The two
                    // lines "123456789012" and "AB12" are rejected with the invalid QR code
                    // dialog.
                    String[] parts = result.split("\n");
                    if (parts.length > 2 && parts[0].trim().length() == 12) {
                        mIINInputText.setText(parts[0].trim());
                        mCode.setText(parts[1].trim());
                        // Tells the onResume that follows this callback to keep the scanned IIN.
                        mFilledFromScan = true;
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_qr_code), getActivity());
                    }
                    break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for both fields, including the setText calls from onResume and onActivityResult.
        // The button is enabled only when the IIN length equals Constants.DEFAULT_IIN_SIZE and the
        // code has at least one character.
        if ((mIINInputText.getText().length() == Constants.DEFAULT_IIN_SIZE) && (mCode.getText().length() > 0)) {
            mSearch.setEnabled(true);
        } else {
            mSearch.setEnabled(false);
        }
    }
}
