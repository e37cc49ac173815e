/*
 * Builds a payment form for one service, keyed by a service prefix taken from the arguments: a
 * tax-entity picker, an optional KNP picker, a price field and an agency field. While the view is
 * created it fetches the static cost and the agency. Any failure while loading cancels queued
 * requests tagged with the prefix and shows an error whose close ends the activity. Selection
 * changes from the pickers go through onStateChange to validateForm, which gates the pay button. A
 * pay click checks the selections again, posts a JSON body through ServiceRequestData.pay and, on
 * success, swaps in the gateway fragment for the returned transaction.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.KNPView;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.components.TaxEntityView;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.ServiceProvider;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultServicePayRequestFragment extends ServiceInformationFragment implements View.OnClickListener,
        TextWatcher, StateChangeListener {

    private ButtonWithLoader mPayButton;

    /**
     * When false, the KNP container is hidden, both KNP checks are skipped and no knpId is put in
     * the pay body.
     */
    private boolean mHasKnp;

    private String mServicePrefix;

    /**
     * Holds the amount that is sent, formatted to two decimals; text edited in the price field is
     * never read back into it.
     */
    private float mDefaultPrice;

    private TextView mPriceEditText;

    private TextView mAgencyEditText;

    private KNPView mKnpComponent;

    private TaxEntityView mTaxEntityComponent;

    /**
     * Used only by the loading-stage error handlers, so closing that dialog finishes the hosting
     * activity; the pay error path passes no listener and leaves the form open.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * The extras become the arguments, which supply the service prefix, the KNP flag and the
     * action bar title later.
     */
    public static DefaultServicePayRequestFragment newInstance(Bundle extras) {
        DefaultServicePayRequestFragment fragment = new DefaultServicePayRequestFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance does; getArguments() would otherwise be null
        // here.
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mHasKnp = getArguments().getBoolean(ExtrasUtils.EXTRA_HAS_KNP, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_service_pay_request, container, false);
        mAgencyEditText = (TextView) root.findViewById(R.id.agency_edittext);
        mTaxEntityComponent = (TaxEntityView) root.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cancels the other queued requests tagged with this prefix before reporting, so
                // their callbacks don't fire behind the error dialog.
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
        mTaxEntityComponent.setServicePrefix(mServicePrefix);
        mKnpComponent = (KNPView) root.findViewById(R.id.knp_view);
        mKnpComponent.setOnStateChangeListener(this);
        mKnpComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
        mKnpComponent.setServicePrefix(mServicePrefix);
        mPriceEditText = (TextView) root.findViewById(R.id.price_edittext);
        // Shows the current mDefaultPrice, 0.0 on first creation, until getStaticCost replaces it.
        mPriceEditText.setText(Float.toString(mDefaultPrice));
        mPayButton = (ButtonWithLoader) root.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        // Starts enabled whatever the selections; validateForm takes over on the first state
        // change, and onClick checks the selections again anyway.
        mPayButton.setEnabled(true);
        // Only the container is hidden; mKnpComponent stays wired and is still toggled by
        // enableButtons.
        if(!mHasKnp) root.findViewById(R.id.knp_container).setVisibility(View.GONE);

        DictionaryData.getStaticCost(getActivity(), mServicePrefix, new Response.Listener<Float>() {
                    @Override
                    public void onResponse(Float response) {
                        // Stored so the pay request sends the fetched cost and not whatever text
                        // the field holds.
                        mDefaultPrice = response;
                        mPriceEditText.setText(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                });

        DictionaryData.getAgency(getActivity(), mServicePrefix, new Response.Listener<ServiceProvider>() {
            @Override
            public void onResponse(ServiceProvider response) {
                mAgencyEditText.setText(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops queued requests tagged with the service prefix once the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the clicked view's window token before validating.
        keyboard.hideSoftInputFromWindow(v.getWindowToken(),0);
        switch (v.getId()) {
            case R.id.pay_button:
                // Here only a negative tax-entity id counts as missing; the warning is shown and
                // break ends the click with no request.
                if (mTaxEntityComponent.getSelectedId() < 0) {
                    getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.VISIBLE);
                    break;
                } else {
                    getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.GONE);
                }

                // KNP needs a positive id, and only when the service uses KNP; for example id 0
                // with mHasKnp true shows the KNP warning.
                if (mKnpComponent.getSelectedId() <= 0 && mHasKnp) {
                    getView().findViewById(R.id.knp_warning_text_view).setVisibility(View.VISIBLE);
                    break;
                } else {
                    getView().findViewById(R.id.knp_warning_text_view).setVisibility(View.GONE);
                }

                // Locks both pickers and shows the button loader so selections can't change while
                // paying; only the error callback turns them back on.
                enableButtons(false);
                JSONObject postParameters = new JSONObject();
                try {
                    if (mHasKnp)
                        postParameters.put("knpId", mKnpComponent.getSelectedId());
                    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                    // locale; for example 1250.5 becomes "1250.50".
                    postParameters.put("amount", String.format(Locale.ENGLISH, "%.2f", mDefaultPrice));
                    postParameters.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                    // The debtor IIN comes from shared preferences, not from the form.
                    postParameters.put("debtorIin", SharedPreferencesUtils.getIin(getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ServiceRequestData.pay(getActivity(), mServicePrefix,
                        postParameters,
                        new Response.Listener<Transaction>() {
                            @Override
                            public void onResponse(Transaction transaction) {
                                // Replaces the container and adds to the back stack, so Back
                                // returns to this form.
                                DefaultServiceGatewayFragment gatewayFragment = DefaultServiceGatewayFragment.newInstance(transaction, mServicePrefix);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, gatewayFragment)
                                        .addToBackStack(null)
                                        .commit();

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Unlocks the form and reports the error without a close listener,
                                // so the user stays on the form and can retry.
                                enableButtons(true);
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }
                        });
                break;
        }
    }

    /**
     * false shows the loader on the button and disables both pickers; true does the reverse.
     */
    public void enableButtons(boolean enable) {
        mPayButton.toggleLoader(!enable);
        mTaxEntityComponent.setEnabled(enable);
        mKnpComponent.setEnabled(enable);
    }

    @Override
    public void onStateChange() {
        // Clears the tax warning once a non-negative id is chosen; the KNP warning is left as it
        // is.
        if (mTaxEntityComponent.getSelectedId() >= 0)
            getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.GONE);
        validateForm();
    }

    /**
     * Disables first, then enables only when the tax-entity id is above 0 and the KNP id is above
     * 0 or KNP is unused; for example tax 3 with no KNP enables it, while tax 3 with KNP 0 and KNP
     * required leaves it disabled.
     */
    private void validateForm() {
        mPayButton.setEnabled(false);
        if ((mKnpComponent.getSelectedId() > 0 || !mHasKnp)
                && mTaxEntityComponent.getSelectedId() > 0)
            mPayButton.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Revalidates on every text change; the before and after callbacks do nothing.
        validateForm();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getActionBarTitle() {
        // Title comes from the arguments bundle passed to newInstance.
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    @Override
    public String getServicePrefix() {
        return mServicePrefix;
    }
}
