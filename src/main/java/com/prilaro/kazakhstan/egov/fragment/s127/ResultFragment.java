/*
 * Shows the tax-payer lookup result and lets the user start a payment for a single debt amount.
 * onCreateView reads the response, the service prefix and both IINs back from the arguments that
 * newInstance stored. The single container _linearLayout_firstView is cleared and rebuilt each
 * time the user switches between the per-authority information list (SetUpInformationLayout) and
 * one authority's payment rows (SetUpPaymentLayout). Each enabled payment link calls
 * ProccedToPayment, which builds JSON params and starts a PaymentUtils transaction, at most one
 * running at a time. A successful transaction opens a gateway fragment. A separate vote-status
 * request decides whether the assessment button is visible, and onStop cancels a transaction that
 * is still running.
 */
package com.prilaro.kazakhstan.egov.fragment.s127;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.model.TaxPayerInfoDictionary;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ResultFragment extends BaseFragment {
    // Base view variables
    private LinearLayout _linearLayout_firstView;
    private String _servicePrefix;
    /**
     * The lookup response is the read-only source for every row; accessors take an authority index
     * i and, for payment rows, a row index j within that authority.
     */
    private TaxPayerInfoDictionary _response;
    /**
     * Holds the last transaction started, so a second tap while it is RUNNING is refused and
     * onStop can cancel it.
     */
    private PaymentUtils.TransactionRetrieve_ForPaymentSendUrl mTransaction;
    private String _declarantIIN;
    private String _payerIIN;

    private Button mAssessmentButton;
    private View rootView;

    /**
     * Identifies which of a row's three amounts a payment link pays. The tag selects the arrear
     * getter in ProccedToPayment and is sent as payType.
     */
    public static final String TAX_TAG = "TAX";
    public static final String POENA_TAG = "POENA";
    public static final String FINE_TAG = "FINE";

    /**
     * The given bundle is filled and becomes the arguments. declarantUin is stored under
     * EXTRA_USER_IIN and payerIIN under EXTRA_IIN, which is how onCreateView reads them back into
     * _declarantIIN and _payerIIN.
     */
    public static ResultFragment newInstance(Bundle b, String declarantUin, String payerIIN, TaxPayerInfoDictionary response, String servicePrefix) {
        ResultFragment frag = new ResultFragment();
        b.putSerializable(ExtrasUtils.EXTRA_TAX_PAYER_INFO, response);
        b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        b.putString(ExtrasUtils.EXTRA_USER_IIN, declarantUin);
        b.putString(ExtrasUtils.EXTRA_IIN, payerIIN);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_1_27_response, container, false);

        // State is re-read from the arguments each time the view is created, so a recreated view
        // rebuilds from the same response.
        _servicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        _declarantIIN = getArguments().getString(ExtrasUtils.EXTRA_USER_IIN);
        _payerIIN = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        _response = (TaxPayerInfoDictionary) getArguments().getSerializable(ExtrasUtils.EXTRA_TAX_PAYER_INFO);

        ((TextView) rootView.findViewById(R.id.request_number_textview)).setText(_response.requestNumber);
        _linearLayout_firstView = (LinearLayout) rootView.findViewById(R.id.linearLayout_forPaymentInfo);

        mAssessmentButton = (Button) rootView.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The service prefix is passed to the assessment screen as its service id,
                // together with this result's request number.
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, _servicePrefix);
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, _response.requestNumber);

                AssessmentFragment fragment = AssessmentFragment.newInstance(b);
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        // Must run after mAssessmentButton is assigned, because its callbacks change that button's
        // visibility. Until the reply arrives, the button keeps its layout default.
        getLikeStatus();

        rootView.findViewById(R.id.new_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this activity and starts it again with the same intent, so the service
                // flow begins again in a new activity instance and this result is dropped.
                Intent i = getActivity().getIntent();
                getActivity().finish();
                startActivity(i);
            }
        });

        // Switcher child 0 holds the authority list. Child 1 is shown when the response has no
        // business data.
        if (_response.GetBusinessDataSize() > 0) {
            ((ViewSwitcher) rootView.findViewById(R.id.viewSwitcherType)).setDisplayedChild(0);
            SetUpInformationLayout(_response.GetBusinessDataSize());
        } else {
            ((ViewSwitcher) rootView.findViewById(R.id.viewSwitcherType)).setDisplayedChild(1);
        }

        return rootView;
    }

    @Override
    public String getActionBarTitle() {
        // The title comes from the service list entry for the fixed P1_27 id, not from
        // _servicePrefix.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.P1_27.get()).getName().toString();
    }

    /**
     *
     * @param size of organizations which we have FOR LIST DISPLAY
     */
    private void SetUpInformationLayout(int size) {
        // Both layout builders append to this same container, so it must be emptied first or the
        // two lists would stack on each other. The scroll is reset to the top for the new content.
        if (_linearLayout_firstView.getChildCount() > 0)
            _linearLayout_firstView.removeAllViews();

        ((ScrollView) rootView.findViewById(R.id.scroll_view)).fullScroll(View.FOCUS_UP);

        for (int i = 0; i < size; i++) {
            LinearLayout ll = (LinearLayout) LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.tax_authority_information_layout, null);

            ((TextView) ll.findViewById(R.id.tax_authority_desc)).setText(_response.getNameTaxAuth(i));
            ((TextView) ll.findViewById(R.id.when_view)).setText(_response.getCharCode(i));
            ((TextView) ll.findViewById(R.id.total_debts)).setText(_response.getTotal(i));

            ((ViewSwitcher) ll.findViewById(R.id.viewSwitcherType)).setDisplayedChild(0);
            ((TextView) ll.findViewById(R.id.information_text_view_button)).setTypeface(null, Typeface.BOLD);
            ((TextView) ll.findViewById(R.id.textpayer_text_view_button)).setTypeface(null, Typeface.NORMAL);

            // A final copy of the loop index is captured by the listener, so each payment button
            // opens its own authority's rows, with the row count taken from getSubarraySize at tap
            // time.
            final int index = i;
            ll.findViewById(R.id.payment_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetUpPaymentLayout(index, _response.getSubarraySize(index));
                }
            });

            _linearLayout_firstView.addView(ll);
        }
    }

    /**
     * index is the authority chosen in the information list, and size is its row count. Each row
     * shows a BCC name and three amounts (tax, poena, fine), each with its own payment link.
     */
    private void SetUpPaymentLayout(final int index, int size) {
        if (_linearLayout_firstView.getChildCount() > 0)
            _linearLayout_firstView.removeAllViews();

        ((ScrollView) rootView.findViewById(R.id.scroll_view)).fullScroll(View.FOCUS_UP);

        for (int i = 0; i < size; i++) {
            final int index2 = i;
            LinearLayout ll = (LinearLayout) LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.tax_authority_information_layout, null);

            // Only the first row keeps information_payment_view; it is hidden on later rows, so it
            // shows once for the whole list.
            if (i != 0) {
                ll.findViewById(R.id.information_payment_view).setVisibility(View.GONE);
            }

            ((ViewSwitcher) ll.findViewById(R.id.viewSwitcherType)).setDisplayedChild(1);

            ((TextView) ll.findViewById(R.id.bcc_name)).setText(_response.getBccName(index, i));
            ((TextView) ll.findViewById(R.id.bcc_name)).setTypeface(null, Typeface.BOLD);

            ((TextView) ll.findViewById(R.id.taxes1_text_view)).setText(_response.getTax(index, i));
            ((TextView) ll.findViewById(R.id.taxes2_text_view)).setText(_response.getPoena(index, i));
            ((TextView) ll.findViewById(R.id.taxes3_text_view)).setText(_response.getFine(index, i));

            // A link whose amount is present is enabled, coloured green and given a listener.
            // Otherwise it is disabled, coloured gray and given no listener. The same rule is
            // repeated below for poena and fine.
            if (_response.hasTax(index, i)) {
                ll.findViewById(R.id.pay_taxes1_text_view).setEnabled(true);
                ((TextView) ll.findViewById(R.id.pay_taxes1_text_view)).setTextColor(getResources().getColor(R.color.text_color_green));
                ll.findViewById(R.id.pay_taxes1_text_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index and index2 are captured finals, so the tap pays this exact
                        // authority and row.
                        ProccedToPayment(TAX_TAG, index, index2);
                    }
                });

            } else {
                ll.findViewById(R.id.pay_taxes1_text_view).setEnabled(false);
                ((TextView) ll.findViewById(R.id.pay_taxes1_text_view)).setTextColor(getResources().getColor(R.color.text_color_dark_gray));
            }


            if (_response.hasPoena(index, i)) {
                ll.findViewById(R.id.pay_taxes2_text_view).setEnabled(true);
                ((TextView) ll.findViewById(R.id.pay_taxes2_text_view)).setTextColor(getResources().getColor(R.color.text_color_green));
                ll.findViewById(R.id.pay_taxes2_text_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pays the poena amount of this authority and row.
                        ProccedToPayment(POENA_TAG, index, index2);
                    }
                });
            } else {
                ll.findViewById(R.id.pay_taxes2_text_view).setEnabled(false);
                ((TextView) ll.findViewById(R.id.pay_taxes2_text_view)).setTextColor(getResources().getColor(R.color.text_color_dark_gray));
            }

            if (_response.hasFine(index, i)) {
                ll.findViewById(R.id.pay_taxes3_text_view).setEnabled(true);
                ((TextView) ll.findViewById(R.id.pay_taxes3_text_view)).setTextColor(getResources().getColor(R.color.text_color_green));
                ll.findViewById(R.id.pay_taxes3_text_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pays the fine amount of this authority and row.
                        ProccedToPayment(FINE_TAG, index, index2);
                    }
                });
            } else {
                ll.findViewById(R.id.pay_taxes3_text_view).setEnabled(false);
                ((TextView) ll.findViewById(R.id.pay_taxes3_text_view)).setTextColor(getResources().getColor(R.color.text_color_dark_gray));
            }

            ((TextView) ll.findViewById(R.id.information_text_view_button)).setTypeface(null, Typeface.NORMAL);
            ((TextView) ll.findViewById(R.id.textpayer_text_view_button)).setTypeface(null, Typeface.BOLD);

            // Every payment row gets a listener that rebuilds the full authority list, which
            // replaces all the rows shown here.
            ll.findViewById(R.id.information_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetUpInformationLayout(_response.GetBusinessDataSize());
                }
            });

            _linearLayout_firstView.addView(ll);
        }
    }


    private void ProccedToPayment(String tag, int i, int j) {
        // A new transaction is refused only while the previous one is RUNNING. A finished or
        // cancelled one allows another start.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(getActivity(), getString(R.string.title_already_running), Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(getActivity(), getString(R.string.title_wait_transaction), Toast.LENGTH_LONG).show();
            JSONObject params = new JSONObject();
            try {
                params.put("declarantUin", _declarantIIN);
                params.put("payerIIN", _payerIIN);
                // The arrear comes from the "English" getter that matches the tag. Only the three
                // tag constants are passed here, so each call sets exactly one arrear.
                switch (tag) {
                    case TAX_TAG : {
                        params.put("arrear", _response.getTaxEnglish(i, j));
                        break;
                    }
                    case POENA_TAG : {
                        params.put("arrear", _response.getPoenaEnglish(i, j));
                        break;
                    }
                    case FINE_TAG : {
                        params.put("arrear", _response.getFineEnglish(i, j));
                        break;
                    }
                }
                // charCode depends only on the authority i, while bcc and the arrear depend on
                // both i and j.
                params.put("charCode", _response.getCharCode(i));
                params.put("bcc", _response.getBcc(i, j));
                params.put("payType", tag);

            } catch (JSONException e) {
                // A put failure is only logged, and the transaction still starts with whatever
                // params were added before it.
                e.printStackTrace();
            }

            // The returned task is kept in mTransaction, which both the RUNNING guard above and
            // onStop check.
            mTransaction = PaymentUtils.getTransactionUrl_ForPaymentSendUrl(
                    getActivity(),
                    _servicePrefix,
                    params,
                    new PaymentUtils.TransactionResponseListener() {
                        @Override
                        public void onResponseReceived(Transaction transaction) {
                            // A received transaction opens the payment gateway screen on the back
                            // stack, so Back returns to these results.
                            DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, _servicePrefix);
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }

                        @Override
                        public void onError(int httpErrorCode, String message) {
                            // Error codes are mapped in order: 0 means no network, UNAUTHORIZED
                            // goes to the forbidden handler, 400 means an invalid value, the two
                            // timeout constants mean a timeout, and anything else is shown as a
                            // server fault.
                            if (httpErrorCode == 0) {
                                // network is not available
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                            } else if (httpErrorCode == Constants.UNAUTHORIZED) {
                                GlobalUtils.forbiddenError(getActivity());
                            } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                            } else if (httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                            } else {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                            }
                        }
                    }
            );
        }
    }

    /**
     * Asks for the vote status using the IIN stored in preferences, not the declarant IIN from the
     * arguments. AVAILABLE shows the button; any other non-null status hides it; a null status
     * leaves it unchanged; a failed request hides it.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(),
                _servicePrefix, _response.requestNumber, SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VoteStatus>() {
            @Override
            public void onResponse(VoteStatus response) {
                if (response != null) {
                    if (response == VoteStatus.AVAILABLE) {
                        mAssessmentButton.setVisibility(View.VISIBLE);

                    } else {
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mAssessmentButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // A transaction that is still running is cancelled with interruption when the fragment
        // stops; one that has already finished is left alone.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING)
            mTransaction.cancel(true);
    }
}
