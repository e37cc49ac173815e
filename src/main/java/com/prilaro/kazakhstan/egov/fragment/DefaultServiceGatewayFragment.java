/*
 * Shows the transaction's completing URL in a WebView and polls the service's request state in the
 * background. When the state turns PAID it goes one of two ways. With no request body it opens the
 * pay details at once. With a body it writes the request number and declarant UIN into the body,
 * then opens a dialog where the user picks how to sign: OTP, certificate (EDS) or mobile signing
 * (M_EDS). Each path works on the shared mRequestBody and reuses the mRequestTypes dialog. Each
 * path ends by replacing R.id.container with a pay detail or certificate fragment. Polling starts
 * in onViewCreated and stops once onDestroyView sets the handler to null.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.adapters.SignatureAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.CertificateData;
import com.prilaro.kazakhstan.egov.logic.MSignData;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceOTPData;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.GenOTPResponse;
import com.prilaro.kazakhstan.egov.model.OTPResponse;
import com.prilaro.kazakhstan.egov.model.Phone;
import com.prilaro.kazakhstan.egov.model.RequestNumber;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.RequestStatus;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.model.UserPhones;
import com.prilaro.kazakhstan.egov.model.VerificationTypes;
import com.prilaro.kazakhstan.egov.model.XmlTimestamp;
import com.prilaro.kazakhstan.egov.utils.CertificateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.math.BigDecimal;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DefaultServiceGatewayFragment extends BaseFragment implements SignatureAdapter.SignatureAdapterInterface {
    /**
     * Keys compared against the items of the signing list and the typeInfo given to onInfoClick;
     * together with EDS and M_EDS they pick the three signing paths.
     */
    private static final String OTP = "OTP";
    public static final String FRAGMENT_TAG = "payment_gateway";
    /**
     * Argument key under which the request body is stored as a JSON string; onCreate parses it
     * back into mRequestBody.
     */
    private static final String EXTRA_PAYMENT_REQUEST_BODY = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_PAYMENT_REQUEST_BODY";
    private String mServicePrefix;
    /**
     * A single dialog reused for the signing choice, the help text, the phone list and the
     * certificate list; openDialog replaces it with a new instance each time it runs.
     */
    private CustomDialog mRequestTypes;
    /**
     * Stays null when the fragment is payment only, which makes the PAID branch open pay details
     * instead of the signing dialog.
     */
    private JSONObject mRequestBody;
    private ProgressDialog mWaitingProgressDialog;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private Transaction mTransaction;
    /**
     * Holds the most recent state request issued by requestStateTask.
     */
    private MgovRequest<?> pollingRequest;
    private static final String EDS = "EDS";
    private static final String M_EDS = "M_EDS";

    /**
     * Posting requestStateTask to this handler drives the polling loop; onDestroyView sets it to
     * null, and the null checks below then stop the task from being posted again.
     */
    private Handler handler = new Handler();
    /**
     * Each run sends one getState request for the transaction's request number. A non-PAID
     * response or an error posts the task again straight away, so polling goes on until PAID
     * arrives or the handler is gone.
     */
    Runnable requestStateTask = new Runnable() {
        @Override
        public void run() {
            pollingRequest = ServiceRequestData.getState(getActivity(), mServicePrefix, mTransaction.requestNumber, new Response.Listener<RequestState>() {
                @Override
                public void onResponse(final RequestState response) {
                    if (response.getStatus() == RequestStatus.PAID) {
                        // Work for the PAID state is wrapped so it can either be posted now or
                        // held back while the fragment is paused.
                        Runnable finalAction = new Runnable() {
                            @Override
                            public void run() {
                                // Payment-only case: no body to sign, so the PAID state goes
                                // straight to the pay detail screen.
                                if (mRequestBody == null) {
                                    changeToPayDetail(response, mTransaction.requestNumber);
                                    return;
                                }
                                try {
                                    // The body later sent for OTP, certificate or mobile signing
                                    // must carry the polled request number and the declarant UIN
                                    // reported by the state, so both keys are rewritten here.
                                    mRequestBody.remove("requestNumber");
                                    mRequestBody.remove("declarantUin");
                                    mRequestBody.put("requestNumber", mTransaction.requestNumber);
                                    mRequestBody.put("declarantUin", response.getDeclarantIdentificationNumber());
                                    // Kept so that signByCertificate can pass the declarant id on
                                    // to DefaultCertificateFragment.
                                    mDeclarantId = response.getDeclarantIdentificationNumber();
                                    openDialog();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // While isPaused is set, the action is queued in resumeActions instead of
                        // being posted, so no dialog is opened from this callback during that
                        // time.
                        if (isPaused) {
                            resumeActions.add(finalAction);
                        } else {
                            handler.post(finalAction);
                        }
                    } else {
                        // Any status other than PAID schedules the next poll right away.
                        if (handler != null) {
                            handler.post(requestStateTask);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are treated like an unpaid state and polling continues.
                    if (handler != null) {
                        handler.post(requestStateTask);
                    }
                }
            });
        }
    };
    /**
     * Set only when the PAID state arrives with a request body present; otherwise it stays null
     * when handed to the certificate fragment.
     */
    private String mDeclarantId;

    /**
     * Payment only: without a request body the signing step is skipped and the pay details open
     * once the state is PAID.
     */
    public static DefaultServiceGatewayFragment newInstance(Transaction transaction, String servicePrefix) {
        // Passes a null body, so newInstance leaves out EXTRA_PAYMENT_REQUEST_BODY and onCreate
        // keeps mRequestBody null.
        return newInstance(transaction, servicePrefix, null);
    }

    public static DefaultServiceGatewayFragment newInstance(Transaction transaction, String servicePrefix, JSONObject requestBody) {

        DefaultServiceGatewayFragment fragment = new DefaultServiceGatewayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_TRANSACTION, transaction);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        // The body is put in the Bundle as its string form and rebuilt with new JSONObject in
        // onCreate; a null body leaves the key out entirely.
        if (requestBody != null) {
            args.putString(EXTRA_PAYMENT_REQUEST_BODY, requestBody.toString());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transaction and service prefix come only from the arguments set by newInstance.
        mTransaction = (Transaction) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        try {
            // If parsing fails or there is no body, mRequestBody stays null.
            if (getArguments().containsKey(EXTRA_PAYMENT_REQUEST_BODY)) {
                mRequestBody = new JSONObject(getArguments().getString(EXTRA_PAYMENT_REQUEST_BODY));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("DefaultServiceGatewayFragment:ServicePrefix", mServicePrefix);
        ((BaseServiceActivity) getActivity()).setServiceID(mServicePrefix);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseServiceActivity) getActivity()).setIsPaid(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((BaseServiceActivity) getActivity()).showHeader(false);
        // Layout must contain R.id.progressbar and R.id.webview, which are looked up below.
        View view = inflater.inflate(R.layout.fragment_web_view_sign, container, false);
        mProgressBar = ((ProgressBar) view.findViewById(R.id.progressbar));

        // Define and set blue style to the progress bar
        ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(new float[]
                {5, 5, 5, 5, 5, 5, 5, 5}, null, null));
        pgDrawable.getPaint().setColor(Color.parseColor("blue"));
        // Clipping horizontally from the left means the bar's level shows only the filled part of
        // the blue shape, growing left to right.
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(progress);

        mWebView = ((WebView) view.findViewById(R.id.webview));
        // JavaScript is turned on for the gateway page loaded below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        // Page loads go through CustomWebViewClient, which routes SSL errors to CertificateUtils.
        mWebView.setWebViewClient(new CustomWebViewClient());
        // Needed for Geoservices
        mWebView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());

        mWebView.setScrollbarFadingEnabled(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Brings the bar back when a new load starts after it was hidden at 100 percent.
                if (newProgress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
                // At 100 the bar stays visible for 250 ms before being hidden, so the full bar is
                // shown briefly.
                if (newProgress == 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(ProgressBar.GONE);
                        }
                    }, 250);
                }
            }
        });


        // Without a transaction nothing is loaded and only an error is logged.
        if (mTransaction != null) {
            mWebView.loadUrl(mTransaction.transactionCompletingUrl);
            Log.v(DefaultServiceGatewayFragment.class.toString(), mTransaction.transactionCompletingUrl);
        } else {
            Log.e(DefaultServiceGatewayFragment.class.toString(), "Transaction url is empty");
        }
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled; the Back key moves back in the WebView history
                // while there is history, and otherwise returns false so the activity handles
                // Back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The Up button hides the soft keyboard, if a view has focus, before handing control to
        // the activity's back handling.
        if (item.getItemId() == android.R.id.home) {
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            getActivity().onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Polling starts only once the view exists, since the PAID actions open dialogs and
        // fragments against the activity.
        if (handler != null) {
            handler.post(requestStateTask);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the page load, cancels queued requests tagged with the service prefix, and sets
        // the handler to null so callbacks still in flight cannot post requestStateTask again.
        mWebView.stopLoading();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
        handler = null;
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onInfoClick(String typeInfo) {
        // Swaps the dialog's content for help text: M_EDS gets the mobile signing help, and OTP,
        // EDS and any other key get the general signatures help. Closing dismisses this dialog and
        // opens a new choice dialog through openDialog.
        mRequestTypes.clearContentView();
        mRequestTypes.setTitle(R.string.title_eds_instruction);
        if (typeInfo.equals(OTP)) {
            mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
        } else if (typeInfo.equals(EDS)) {
            mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
        } else if (typeInfo.equals(M_EDS)) {
            mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help_msign)));
        } else {
            mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
        }
        mRequestTypes.setCloseButtonLabel(R.string.title_button_back);
        mRequestTypes.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                openDialog();
            }
        });
    }

    /**
     * Verification types are requested only once the dialog is showing, using the IIN from shared
     * preferences; success fills the list through createList, and failure closes the dialog and
     * shows the HTTP error.
     */
    public void openDialog() {
        mRequestTypes = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRequestTypes.setTitle(getActivity().getString(R.string.title_choose_signing));
        mRequestTypes.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mRequestTypes.toggleDataLoading(true);
                CertificateData.getVerificationTypes(getActivity(), mServicePrefix, SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VerificationTypes>() {
                    @Override
                    public void onResponse(VerificationTypes response) {
                        mRequestTypes.toggleDataLoading(false);
                        createList(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequestTypes.toggleDataLoading(false);
                        mRequestTypes.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            }
        });
        mRequestTypes.show();
    }

    private void createList(VerificationTypes response) {
        // This fragment is passed to SignatureAdapter as its interface, which is how info taps
        // reach onInfoClick. OTP keeps the dialog open until signByOTP finishes, EDS closes it at
        // once, and M_EDS reuses it for the phone list.
        mRequestTypes.setItems(new SignatureAdapter(getActivity(), this, response), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getItemAtPosition(position).equals(OTP)) {
                    signByOTP();
                } else if (parent.getItemAtPosition(position).equals(EDS)) {
                    signByCertificate();
                    mRequestTypes.dismiss();
                } else if (parent.getItemAtPosition(position).equals(M_EDS)) {
                    getPhoneNumbers();
                }
            }
        });
    }

    // mobile OTP
    public void signByOTP() {
        // The choice dialog shows its loading state and a modal progress dialog is shown while a
        // code is requested for the current request body.
        mRequestTypes.toggleDataLoading(true);
        mRequestTypes.clearContentView();
        mWaitingProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        ServiceOTPData.genOTP(getActivity(), mRequestBody, mServicePrefix, new Response.Listener<GenOTPResponse>() {
            @Override
            public void onResponse(GenOTPResponse response) {
                mWaitingProgressDialog.dismiss();
                inputScreen();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitingProgressDialog.dismiss();
                // A 204 No Content reply is treated as a successful code request and leads to the
                // code input screen; every other error closes the dialog and reports the error.
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    inputScreen();
                } else {
                    mRequestTypes.toggleDataLoading(false);
                    mRequestTypes.dismiss();
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            }
        });
    }

    /**
     * Closes the choice dialog before opening the separate code input dialog.
     */
    private void inputScreen() {
        mRequestTypes.toggleDataLoading(false);
        mRequestTypes.dismiss();
        inputSMSCodeScreen();
    }

    private void inputSMSCodeScreen() {
        // The template layout must contain R.id.etPassword, which is read when the user presses
        // continue.
        final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, R.layout.template_dialog_password_input);
        dialog.setTitle(R.string.otp_service_code_dialog_title);
        dialog.setMessage(R.string.service_otp_code);
        dialog.setCloseButtonLabel(R.string.title_continue);
        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(final CustomDialog dialog) {
                dialog.toggleDataLoading(true);
                // Sends the entered code together with the request body. The response's request
                // number is then used for a second getState call, and that state goes to the pay
                // detail screen.
                ServiceOTPData.sendOTP(getActivity(), ((EditText) dialog.findViewById(R.id.etPassword)).getText().toString(), mRequestBody, mServicePrefix, new Response.Listener<OTPResponse>() {
                    @Override
                    public void onResponse(OTPResponse response) {
                        final String requestNumber = response.requestNumber;
                        ServiceRequestData.getState(getActivity(), mServicePrefix, requestNumber, new Response.Listener<RequestState>() {
                            @Override
                            public void onResponse(RequestState response) {
                                dialog.toggleDataLoading(false);
                                dialog.dismiss();
                                changeToPayDetail(response, requestNumber);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed state request closes the code dialog and reports the
                                // error without going on to pay details.
                                dialog.toggleDataLoading(false);
                                dialog.dismiss();
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.toggleDataLoading(false);
                        dialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * reqState can be null when getRequestState fails; the request number is always passed. The
     * new fragment goes on the back stack, so Back returns here.
     */
    private void changeToPayDetail(RequestState reqState, String reqNumber) {
        DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance(reqState, reqNumber, mServicePrefix);
        ((ActionBarActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    // certificate request
    public void signByCertificate() {
        // Fetches the XML with its timestamp for the request body and opens
        // DefaultCertificateFragment with it, the back-button title as action bar title, and
        // mDeclarantId.
        mWaitingProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        CertificateData.getXML(getActivity(), mRequestBody, mServicePrefix, new Response.Listener<XmlTimestamp>() {
            @Override
            public void onResponse(XmlTimestamp xmlTimeStamp) {
                mWaitingProgressDialog.dismiss();
                DefaultCertificateFragment fragment = DefaultCertificateFragment.newInstance(xmlTimeStamp,
                        mServicePrefix, getActionBarTitle(), mDeclarantId);
                // commitAllowingStateLoss lets the swap go through even if the response arrives
                // after the activity's state was saved, where commit would throw.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitingProgressDialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    private void getPhoneNumbers() {
        mRequestTypes.clearContentView();
        mRequestTypes.toggleDataLoading(true);
        mWaitingProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        // The phone list is shown in the same choice dialog; choosing an entry goes on to the
        // certificate list for that phone.
        MSignData.getPhoneNumbers(getActivity(), mServicePrefix, new Response.Listener<UserPhones>() {
            @Override
            public void onResponse(final UserPhones response) {
                mWaitingProgressDialog.dismiss();
                mRequestTypes.setTitle(getActivity().getString(R.string.choose_phone_number_title));
                mRequestTypes.toggleDataLoading(false);
                mRequestTypes.setItems(response.phones, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list position indexes response.phones directly, since setItems
                        // received that same array.
                        chooseCertificate(response.phones[position], mRequestTypes);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitingProgressDialog.dismiss();
                mRequestTypes.toggleDataLoading(false);
                mRequestTypes.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    private void chooseCertificate(final Phone phone, final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.setTitle(getActivity().getString(R.string.choose_certificate_alt));
        // The alias array runs parallel to phone.certificates, so a tapped position maps straight
        // back to its certificate.
        String[] alias = new String[phone.certificates.length];
        for (int i = 0; i < phone.certificates.length; i++) {
            alias[i] = phone.certificates[i].alias;
        }
        dialog.setItems(alias, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Signs with the chosen phone number and the serial number of the certificate at
                // the same position.
                signByMSign(phone.phone_number, phone.certificates[position].subject.certificateSerialNumber);
            }
        });
    }

    private void signByMSign(String phoneNumber, BigDecimal serialNumber) {
        // toPlainString keeps the serial number free of exponent notation; for example, a
        // BigDecimal written as 1E+3 is sent as "1000". The returned request number is then
        // resolved through getRequestState.
        MSignData.sendMSign(getActivity(), mRequestBody, phoneNumber, serialNumber.toPlainString(), mServicePrefix, new Response.Listener<RequestNumber>() {
            @Override
            public void onResponse(RequestNumber response) {
                getRequestState(response.getRequestNumber());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    public void getRequestState(final String requestNumber) {
        // Success and failure both lead to pay details; on error the state is null and only the
        // request number is passed on.
        ServiceRequestData.getState(getActivity(), mServicePrefix, requestNumber, new Response.Listener<RequestState>() {
            @Override
            public void onResponse(RequestState response) {
                changeToPayDetail(response, requestNumber);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                changeToPayDetail(null, requestNumber);
            }
        });
    }

    @Override
    public String getActionBarTitle() {
        // Serves both as this fragment's action bar title and as the title handed to
        // DefaultCertificateFragment.
        return getString(R.string.title_button_back);
    }

    /**
     * Sets only the SSL error callback; everything else keeps WebViewClient's default behaviour.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The SSL error and its handler are passed to CertificateUtils, which decides whether
            // the load proceeds.
            CertificateUtils.onReceivedSslErrorUtil(view.getContext(), handler, error);
        }
    }
}
