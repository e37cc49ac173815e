/*
 * Looks up an organization by a 12-character BIN for one service. The arguments carry the service
 * prefix, an advanced-search flag and an optional BIN to prefill. An entry of the right length
 * disables the input and calls UserData.getOrganization. A result with a BIN opens
 * OrganizationDetailFragment, a result without one shows its status description, and a 404 or any
 * other failure shows an error. The host must be a BaseServiceActivity, and requests tagged with
 * the prefix are cancelled in onDestroyView.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.Organization;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.net.HttpURLConnection;

public class BinSearchFragment extends BaseServiceFragment implements View.OnClickListener, TextWatcher {

    private TextView     mBinQuestionTextView;
    private EditText     mBinEditText;
    private ButtonWithLoader    mFindButton;
    private String       mServicePrefix;
    private boolean      mHasAdvancedSearch;
    private String       mBin;

    public static BinSearchFragment newInstance(String servicePrefix, boolean hasAdvancedSearch) {
        BinSearchFragment fragment = new BinSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, hasAdvancedSearch);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but it also stores a BIN that onViewCreated puts into the
     * field.
     */
    public static BinSearchFragment newInstance(String servicePrefix, boolean hasAdvancedSearch, String bin) {
        BinSearchFragment fragment = new BinSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, hasAdvancedSearch);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putString(ExtrasUtils.EXTRA_BIN, bin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        // The advanced-search link is shown by default when the flag is absent.
        this.mHasAdvancedSearch = getArguments().getBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, true);
        // getString with a default gives "" both when the key is missing and when the stored BIN
        // is null, so setText never receives null.
        this.mBin = getArguments().getString(ExtrasUtils.EXTRA_BIN, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_30_11_search, container, false);
        mBinQuestionTextView = (TextView) rootView.findViewById(R.id.bin_question_textview);
        mBinQuestionTextView.setOnClickListener(this);
        // Without advanced search the link is hidden, so its click case in onClick cannot fire.
        if (!mHasAdvancedSearch) {
            mBinQuestionTextView.setVisibility(View.GONE);
        }
        mBinEditText = (EditText) rootView.findViewById(R.id.bin_edittext);
        mBinEditText.addTextChangedListener(this);
        mFindButton = (ButtonWithLoader) rootView.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        // When the field loses focus, the keyboard is hidden using the field's own token, because
        // the newly focused view may be elsewhere.
        mBinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {       
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                    dismissKeyboard(v);
            }
        });
        
        ((BaseServiceActivity) this.getActivity()).showHeader(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The prefill runs after the text watcher is attached and getView is available, so it
        // passes through onTextChanged like typed input.
        mBinEditText.setText(mBin);
    }

    @Override
    public String getActionBarTitle() {
        // Uses the service's name as the title; BaseFragment falls back to it only when the
        // arguments hold no title, which the factories here never set.
        return ServiceListManager.getInstance(this.getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.find_button:
            // a BIN has exactly 12 digits
            if (mBinEditText.getText().length() == 12) {
                // The field and the advanced-search link stay disabled while the request runs, and
                // each callback re-enables them before doing anything else.
                mFindButton.toggleLoader(true);
                mBinQuestionTextView.setEnabled(false);
                mBinEditText.setEnabled(false);

                UserData.getOrganization(getActivity(), mServicePrefix, mBinEditText.getText().toString(),
                        new Response.Listener<Organization>() {
                    @Override
                    public void onResponse(Organization response) {
                        mFindButton.toggleLoader(false);
                        mBinQuestionTextView.setEnabled(true);
                        mBinEditText.setEnabled(true);

                        // A response with no BIN counts as not found, and its status description
                        // appears in a close-only dialog; otherwise the details fragment replaces
                        // this one, and back returns here.
                        if (response.bin == null) {
                            CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                            dialog.setTitle(R.string.dialog_title_error);
                            dialog.setMessage(response.status.description.toString());
                            dialog.show();
                        } else {
                            OrganizationDetailFragment fragment = OrganizationDetailFragment.newIntance(mServicePrefix, response);
                            // The response can arrive after the activity saved its state, and
                            // commitAllowingStateLoss lets the transaction proceed then instead of
                            // throwing.
                            getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mFindButton.toggleLoader(false);
                        mBinQuestionTextView.setEnabled(true);
                        mBinEditText.setEnabled(true);
                        // networkResponse is null when no HTTP reply arrived, so only a real 404
                        // reply gets the not-found message and everything else goes to
                        // handleHttpError.
                        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                        } else {
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                });
            } else {
                // For example, an 11- or 13-character entry sends no request and only shows the
                // warning.
                getView().findViewById(R.id.warning_text).setVisibility(View.VISIBLE);
            }
            break;
        case R.id.bin_question_textview:
            // Opens the advanced search and passes on the same prefix and flag.
            AdvancedOrganizationSearchFragment fragment = AdvancedOrganizationSearchFragment.newIntance(mServicePrefix, mHasAdvancedSearch);
            getActivity().getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(null)
            .commit();
        }
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // Volley's cancelAll with a tag cancels the queued requests carrying that tag, here the
        // service prefix.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The warning is only hidden here; leaving 12 characters does not show it again until the
        // next Find click.
        if (mBinEditText.getText().length() == 12) {
            getView().findViewById(R.id.warning_text).setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getServicePrefix() {
        return mServicePrefix;
    }
}
