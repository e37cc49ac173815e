/*
 * Collects a declarant IIN and a relationship type for a signed request. The type's list position
 * selects the case: 1 is a child, 2 is a spouse, and any other value sends the declarant's own IIN
 * as SELF. For a child or spouse, a partner IIN is checked with the server as soon as it reaches
 * 12 characters. GetRelationship both watches that field and receives the reply, storing the
 * result in isValidPartner. ButtonSignService gets this fragment as form validator (isFormValid)
 * and as the source of the request body (getParamsFor methods). onDestroyView cancels pending
 * requests and detaches the watcher.
 */
package com.prilaro.kazakhstan.egov.fragment.s4004;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends ServiceInformationFragment implements StateChangeListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    /**
     * Created in onCreateView and bound to the type picker, which opens it to show the
     * relationship options.
     */
    private CustomDialog mSelectTypeDialog;

    private MGOVPicker mSelectTypeButton;
    private TextView mTypeWarningTextView;
    private EditText mIinTextView;

    private TextView mIinPartnerLabelTextView;
    private EditText mIinPartnerEditText;

    private ButtonSignService mContinueButton;

    private GetRelationship mRelathionShip;

    /**
     * Stays -1 until an option is picked, then holds its list position, which drives labels,
     * checks and request parameters.
     */
    private int mSelectedItem = -1;
    /**
     * Set only from the server's reply to a partner check, and reset to false when a check is sent
     * and whenever the partner text is not 12 characters long.
     */
    private boolean isValidPartner = false;

    public static SearchFragment newInstance(Bundle b) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mSelectTypeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        View view = inflater.inflate(R.layout.fragment_service_40_04_search, container, false);

        mIinTextView = (EditText) view.findViewById(R.id.iin_edittext);
        // The stored IIN is set before the watcher below is added, so that watcher does not fire
        // for it.
        mIinTextView.setText(SharedPreferencesUtils.getIin(getActivity()));
        // add listener
        mIinTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // check error
                if (!mIinTextView.getText().toString().isEmpty()) {
                    // Only hides the warning; clearing the field does not bring it back, only
                    // isFormValid shows it again.
                    getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.GONE);
                }
            }
        });

        mIinPartnerLabelTextView = (TextView) view.findViewById(R.id.inn_partner_label_textview);
        mIinPartnerEditText = (EditText) view.findViewById(R.id.inn_partner_edittext);
        // add listener
        mIinPartnerEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // check error
                if (!mIinPartnerEditText.getText().toString().isEmpty()) {
                    getView().findViewById(R.id.iin_partner_warning_text_view).setVisibility(View.GONE);
                }
            }
        });

        mSelectTypeButton = (MGOVPicker) view.findViewById(R.id.type_button);
        mTypeWarningTextView = (TextView) view.findViewById(R.id.type_warning_text_view);
        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        // This fragment is passed twice, once as the parameter source and once as the form
        // validator.
        mContinueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());

        mSelectTypeButton.bindDialog(mSelectTypeDialog);
        mSelectTypeButton.setEnabled(true);

        mSelectTypeDialog.setTitle(R.string.title_select_option);
        mSelectTypeDialog.setItems(R.array.service_4004_type_array, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is cleared before the new position is stored. GetRelationship sees
                // length 0 and resets isValidPartner to false, so a confirmation for the previous
                // relationship is not carried over.
                mIinPartnerEditText.setText("");

                String mItem = parent.getItemAtPosition(position).toString();
                mSelectTypeButton.setText(mItem);
                mSelectedItem = position;

                mTypeWarningTextView.setVisibility(View.GONE);

                // Option 0 (self) hides the partner field. Options 1 and 2 show it with a child or
                // spouse label and hint.
                if (mSelectedItem != 0) {

                    if (mSelectedItem == 1) {
                        mIinPartnerLabelTextView.setText(R.string.title_child_iin);
                        mIinPartnerEditText.setHint(R.string.hint_child_iin);
                    } else if (mSelectedItem == 2) {
                        mIinPartnerLabelTextView.setText(R.string.title_wife_husband_iin);
                        mIinPartnerEditText.setHint(R.string.hint_spouse_iin);
                    }

                    mIinPartnerLabelTextView.setVisibility(View.VISIBLE);
                    mIinPartnerEditText.setVisibility(View.VISIBLE);
                } else {
                    mIinPartnerLabelTextView.setVisibility(View.GONE);
                    mIinPartnerEditText.setVisibility(View.GONE);
                }

                mSelectTypeDialog.dismiss();
            }
        });

        // Hides the keyboard when the field loses focus; the partner field below does the same.
        mIinTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mIinPartnerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here, once the view exists, and removed in onDestroyView, so each view gets its
        // own watcher.
        mRelathionShip = new GetRelationship(mIinPartnerEditText);
        mIinPartnerEditText.addTextChangedListener(mRelathionShip);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels queued requests tagged with the service prefix, the same prefix given to
        // checkChild and checkSpouse.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        mIinPartnerEditText.removeTextChangedListener(mRelathionShip);
    }

    /**
     * Continue needs a trimmed declarant IIN of DEFAULT_IIN_SIZE characters, and either option 0
     * or a server-confirmed partner.
     */
    private void validateForm() {
        mContinueButton.setEnabled((isValidPartner || mSelectedItem == 0) && mIinTextView.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE);
    }

    /**
     * Starts the partner check and also receives its reply, so the progress dialog it opens is the
     * one the reply closes.
     */
    private class GetRelationship implements TextWatcher, Response.Listener<Boolean>, Response.ErrorListener {
        private EditText mEditText;
        private ProgressDialog mDialog;

        GetRelationship(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // A check is sent only at exactly 12 characters, with option 1 or 2 picked and the
            // picker text non-empty. For example, typing the 12th digit sends a check. Deleting
            // one digit leaves 11 characters, which clears the confirmation, and typing it again
            // sends a new check.
            if (s.toString().length() == 12) {
                if (mSelectedItem == 1 || mSelectedItem == 2) {
                    if (mSelectTypeButton.getText().toString().trim().length() > 0) {

                        hideKeyboard(mEditText);
                        // A new IIN is unconfirmed until its reply; Continue waits for it.
                        isValidPartner = false;
                        mContinueButton.setEnabled(false);
                        // Kept in mDialog so that onResponse or onErrorResponse can dismiss it.
                        mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

                        if (mSelectedItem == 1) {
                            // The argument order differs: checkChild takes the partner IIN first,
                            // while checkSpouse takes the declarant IIN first.
                            UserData.checkChild(getActivity(), getServicePrefix(), mIinPartnerEditText.getText()
                                    .toString(), mIinTextView.getText().toString(), this, this);
                        } else if (mSelectedItem == 2) {
                            UserData.checkSpouse(getActivity(), getServicePrefix(), mIinTextView.getText().toString(),
                                    mIinPartnerEditText.getText().toString(), this, this);
                        }
                    }
                }
            } else {
                isValidPartner = false;
            }
        }

        @Override
        public void onResponse(Boolean response) {
            mContinueButton.toggleLoader(false);
            // The server's boolean becomes the confirmation. false shows a child-specific or
            // spouse-specific error.
            isValidPartner = response;

            if (!isValidPartner) {
                if (mSelectedItem == 1) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.child_iins_not_valids), getActivity());
                } else if (mSelectedItem == 2) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.spouse_iins_not_valids), getActivity());
                }
            }

            // The progress dialog closes only after any error dialog has been requested.
            mDialog.dismiss();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // An HTTP error leaves isValidPartner false, as set when the check was sent.
            mContinueButton.setEnabled(true);
            mDialog.dismiss();
            GlobalUtils.handleHttpError(getActivity(), error);
        }
    }

    @Override
    public void onStateChange() {
    }

    // Utils
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P40_04.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject postParams = new JSONObject();
        try {

            // For a child or spouse, "iin" is the partner and "declarantUin" the declarant. For 0
            // or -1, only the declarant's own IIN is sent, with SELF. Values are untrimmed, and a
            // JSONException makes the method return null.
            if (mSelectedItem == 2) {
                postParams.put("iin", mIinPartnerEditText.getText().toString());
                postParams.put("declarantUin", mIinTextView.getText().toString());
                postParams.put("relationship", "SPOUSE");
            } else if (mSelectedItem == 1) {
                postParams.put("iin", mIinPartnerEditText.getText().toString());
                postParams.put("declarantUin", mIinTextView.getText().toString());
                postParams.put("relationship", "CHILD");
            } else {
                postParams.put("iin", mIinTextView.getText().toString());
                postParams.put("relationship", "SELF");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            postParams = null;
        }
        return postParams;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // MSign and OTP requests send the same body as EDS.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // Trimmed, unlike the IIN values placed in the request bodies.
        return mIinTextView.getText().toString().trim();
    }

    @Override
    public boolean isFormValid() {
        // Every failing check shows its warning before returning, so all problems appear at once.
        // The declarant's IIN is only checked for being non-empty and the partner's for exactly 12
        // characters and a relationship confirmed by the server (isValidPartner).
        boolean formIsValid = true;

        // The type is treated as missing while the picker shows no text, which is the case until
        // an option is picked.
        if (mSelectTypeButton.getText().toString().isEmpty()) {
            mTypeWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mIinTextView.getText().toString().isEmpty()) {
            getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        // Only child and spouse need a partner. For option 0 the first two checks decide the
        // result.
        if (mSelectedItem == 1 || mSelectedItem == 2) {
            if (mIinPartnerEditText.getText().toString().length() != Constants.DEFAULT_IIN_SIZE || !isValidPartner) {
                getView().findViewById(R.id.iin_partner_warning_text_view).setVisibility(View.VISIBLE);
                formIsValid = false;
            }
        }

        return formIsValid;
    }
}
