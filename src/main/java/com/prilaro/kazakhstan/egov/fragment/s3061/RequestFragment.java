/*
 * Collects and checks the form for service P3_061: the declarant's IIN, prefilled from shared
 * preferences, a region picked from an address dictionary loaded from the server, and, when the
 * box is ticked, a child's IIN that the server must confirm. Volley listeners bring the replies
 * back: they enable the region picker, set mChildConfirmed and toggle the continue button. The
 * ButtonSignService button calls back into this fragment for validation through isFormValid and
 * for the request body through the three getParamsFor methods, which build the same JSON. Call
 * order matters: the watchers are attached only between onResume and onPause, onStop cancels
 * requests, and onStart and onResume restart what was cancelled.
 */
package com.prilaro.kazakhstan.egov.fragment.s3061;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BasePaymentActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.AddressDictionary;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    private TextView childIinTextView;
    private EditText mChildIinEditText;
    private CheckBox mSignForChildCheckBox;
    private ButtonSignService mContinueButton;
    private TextView mIinChildWarningTextView;
    private TextView mRegionWarningTextView;
    private EditText mIinEditText;
    /**
     * Id of the chosen region as a decimal string. It stays empty until a region is picked, and
     * isFormValid judges the region by the picker's text rather than by this field.
     */
    private String mRegionId = "";
    private CustomDialog mRegionDialog;
    private MGOVPicker mRegionPicker;
    /**
     * Popup of the latest child check, kept so onStop can tell whether that check was still
     * waiting; each new check replaces it.
     */
    private ProgressDialog mCheckChildProgress;
    /** Set only from the server's reply for the child IIN now in the field. */
    private boolean mChildConfirmed;
    /**
     * Set by onStop when it interrupted a pending child check; onResume clears it and sends the
     * check again for the IIN that is in the field at that time.
     */
    private boolean mChildCheckCancelled;
    /**
     * Used only when the region dictionary fails to load. Closing the error dialog also finishes
     * the host activity, since isFormValid needs a region and none can be chosen.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };
    private TextWatcher mRegionTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs validation again whenever the picker text changes, which happens when a region
            // is selected, so the region warning clears as soon as the rest of the form is valid.
            isFormValid();
        }
    };

    private TextWatcher mCheckChildWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit cancels an earlier confirmation. A confirmed IIN changed by one digit fails
            // isFormValid until a new reply arrives, and text of any other length sends no
            // request.
            mIinChildWarningTextView.setVisibility(View.GONE);
            mChildConfirmed = false;
            // Check the child once a full 12-digit IIN has been entered
            if (s.toString().length() == Constants.DEFAULT_IIN_SIZE) {
                // The local copy serves this request's listeners, while the field is what onStop
                // inspects.
                final ProgressDialog loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
                mCheckChildProgress = loadingDialog;
                // Continue waits for the reply.
                mContinueButton.setEnabled(false);
                // Sends the child IIN together with the declarant IIN and the service prefix.
                UserData.checkChild(getActivity(), getServicePrefix(), s.toString(), mIinEditText.getText().toString(), new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        loadingDialog.dismiss();
                        mContinueButton.setEnabled(true);
                        // A true reply confirms the child for isFormValid. A false reply keeps the
                        // child unconfirmed and shows the not-a-child error.
                        mChildConfirmed = response;
                        if (!response) {
                            CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                            dialog.setTitle(R.string.error);
                            dialog.setMessage(R.string.not_child);
                            dialog.show();
                        } else {
                            dismissKeyboard();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a network error the child stays unconfirmed, so a ticked box keeps
                        // the form invalid until the IIN is edited and a new check is sent.
                        loadingDialog.dismiss();
                        mContinueButton.setEnabled(true);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            }
        }
    };

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog is created before the picker is bound to it. The picker starts disabled, and
        // onStart reads that disabled state as meaning the regions are not loaded yet.
        mRegionDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_service_3_061_request, container, false);
        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mChildIinEditText = (EditText) view.findViewById(R.id.child_iin_edittext);
        childIinTextView = (TextView) view.findViewById(R.id.child_iin_textview);
        mSignForChildCheckBox = (CheckBox) view.findViewById(R.id.sign_for_child);
        mSignForChildCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    childIinTextView.setVisibility(View.VISIBLE);
                    mChildIinEditText.setVisibility(View.VISIBLE);
                } else {
                    childIinTextView.setVisibility(View.GONE);
                    mChildIinEditText.setVisibility(View.GONE);
                    // While the fragment is resumed, clearing the text fires mCheckChildWatcher,
                    // which resets mChildConfirmed and hides the child warning; an unticked box
                    // also sends SELF in the parameters.
                    mChildIinEditText.setText("");
                }
            }
        });

        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_picker);
        mRegionPicker.bindDialog(mRegionDialog);
        mRegionPicker.setEnabled(false);
        mIinChildWarningTextView = (TextView) view.findViewById(R.id.iin_child_warning_text_view);
        mRegionWarningTextView = (TextView) view.findViewById(R.id.region_warning_text_view);
        mContinueButton = (ButtonSignService) view.findViewById(R.id.get_certificate_button);
        // The fragment is passed as both the sign callback and the validator, so the button calls
        // isFormValid and the getParamsFor methods on it.
        mContinueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        return view;
    }

    private void fillRegionDialog() {
        // On success the dialog leaves its loading state, the picker becomes enabled and the list
        // shows each dictionary entry by its toString.
        DictionaryData.getAddresses(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<AddressDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AddressDictionary> response) {
                mRegionDialog.toggleDataLoading(false);
                mRegionPicker.setEnabled(true);
                mRegionDialog.setItems(response.toArray(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        mRegionDialog.dismiss();
                        // An entry whose id is 17 is stored as "17". Setting the picker text
                        // afterwards fires mRegionTextWatcher, which runs validation.
                        mRegionId = Long.toString(response.get(position).getId());
                        mRegionPicker.setText(response.get(position).toString());
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the watchers are attached only while resumed, restoring or clearing text outside
        // that window starts no child check and no validation.
        mChildIinEditText.addTextChangedListener(mCheckChildWatcher);
        mRegionPicker.addTextChangedListener(mRegionTextWatcher);
        // A child check cancelled on stop is sent again.
        if (mChildCheckCancelled) {
            mChildCheckCancelled = false;
            // Replays the watcher on the current text: an IIN of full length is checked again, and
            // any other text only resets the confirmation.
            mCheckChildWatcher.afterTextChanged(mChildIinEditText.getText());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mRegionPicker.removeTextChangedListener(mRegionTextWatcher);
        mChildIinEditText.removeTextChangedListener(mCheckChildWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BasePaymentActivity) getActivity()).showHeader(true);
        // Loads the regions on first start and again when onStop cancelled the load.
        if (!mRegionPicker.isEnabled()) {
            fillRegionDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley's cancelAll drops every queued request tagged with the service prefix.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        // A cancelled child check calls no listener, so its loading popup is closed here and the
        // check is sent again on resume.
        if (mCheckChildProgress != null && mCheckChildProgress.isShowing()) {
            mCheckChildProgress.dismiss();
            mChildCheckCancelled = true;
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P3_061.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // With the box ticked, relationship is CHILD and iin holds the trimmed child IIN.
        // Otherwise relationship is SELF, and because put with a null value removes the name, the
        // body has no iin key at all.
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("declarantUin", mIinEditText.getText().toString().trim());
            postObj.put("region", mRegionId);
            if (mSignForChildCheckBox.isChecked()) {
                postObj.put("iin", mChildIinEditText.getText().toString().trim());
                postObj.put("relationship", "CHILD");
            } else {
                postObj.put("iin", null);
                postObj.put("relationship", "SELF");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure returns null instead of a partial body.
            postObj = null;
        }
        return postObj;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // Builds the same body as getParamsForEDS.
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("declarantUin", mIinEditText.getText().toString().trim());
            postObj.put("region", mRegionId);
            if (mSignForChildCheckBox.isChecked()) {
                postObj.put("iin", mChildIinEditText.getText().toString().trim());
                postObj.put("relationship", "CHILD");
            } else {
                postObj.put("iin", null);
                postObj.put("relationship", "SELF");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            postObj = null;
        }
        return postObj;
    }

    @Override
    public JSONObject getParamsForOTP() {
        // Builds the same body as getParamsForEDS.
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("declarantUin", mIinEditText.getText().toString().trim());
            postObj.put("region", mRegionId);
            if (mSignForChildCheckBox.isChecked()) {
                postObj.put("iin", mChildIinEditText.getText().toString().trim());
                postObj.put("relationship", "CHILD");
            } else {
                postObj.put("iin", null);
                postObj.put("relationship", "SELF");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            postObj = null;
        }
        return postObj;
    }

    @Override
    public String getIIN() {
        // Trimmed in the same way as the declarantUin parameter, so both report the same value.
        return mIinEditText.getText().toString().trim();
    }

    @Override
    public boolean isFormValid() {
        boolean formIsValid = true;
        // With the box ticked, the child IIN must be non-empty and confirmed by the last server
        // reply. With the box unticked, the child is not checked at all.
        if (mSignForChildCheckBox.isChecked() && (mChildIinEditText.getText().toString().isEmpty() || !mChildConfirmed)) {
            mIinChildWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }
        // Only the picker text is checked here, so a region counts as chosen once its name is
        // shown.
        if (mRegionPicker.getText().toString().isEmpty()) {
            mRegionWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }
        // Both warnings are cleared only when every rule passes; each rule that fails shows its
        // own warning above.
        if (formIsValid) {
            mIinChildWarningTextView.setVisibility(View.GONE);
            mRegionWarningTextView.setVisibility(View.GONE);
        }
        return formIsValid;
    }
}
