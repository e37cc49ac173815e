/*
 * Shows one phone number's signing certificate details and lets the user rename its alias or
 * unlock its PIN through two server requests. newInstance packs the phone number and
 * CertificateInformation into the arguments, onCreate reads them back, and onCreateView fills the
 * layout and routes both buttons to onClick. Renaming opens a dialog whose save button calls
 * SaveChanges, which sends the certificate body and new alias through AccountData; unlocking calls
 * AccountData directly. Each request puts its triggering button into loading state and disables
 * the other button until a Volley response or error arrives, and the callbacks touch views only
 * while the fragment is still added.
 */
package com.prilaro.kazakhstan.egov.fragment.personal_dossie;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.CertificateInformation;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

public class PhoneNumberMsignInformationFragment extends BaseFragment implements View.OnClickListener {

    public PhoneNumberMsignInformationFragment() {
    }

    /**
     * Set once in onCreate from the arguments; its body is sent with both requests and its alias
     * seeds the alias label.
     */
    private CertificateInformation mCertificatesInfo;
    private String mPhoneInfo;
    private ButtonWithLoader mUnlockPinButton;
    private ButtonWithLoader mChangeAliasButton;
    private TextView mAlias;

    /**
     * Writes both values into the caller's Bundle b, so that same bundle becomes the arguments and
     * keeps the two extra keys; b must not be null.
     */
    public static PhoneNumberMsignInformationFragment newInstance(Bundle b, final String phoneNumber,
                                                                  final CertificateInformation certificates) {
        PhoneNumberMsignInformationFragment frag = new PhoneNumberMsignInformationFragment();
        b.putSerializable(ExtrasUtils.EXTRA_PHONENUMBER_CERTIFICATES, certificates);
        b.putString(ExtrasUtils.EXTRA_PHONE_NUMBER, phoneNumber);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; a fragment built with the bare constructor
        // has no arguments and fails here.
        mCertificatesInfo = (CertificateInformation) getArguments().getSerializable(
                ExtrasUtils.EXTRA_PHONENUMBER_CERTIFICATES);
        mPhoneInfo = getArguments().getString(ExtrasUtils.EXTRA_PHONE_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_msign_phonenumbercertificates,
                container, false);

        ((TextView) view.findViewById(R.id.phone_number)).setText(mPhoneInfo);
        ((TextView) view.findViewById(R.id.validate_field)).setText(
                getString(R.string.validate_from) + " " + mCertificatesInfo.getStartDate()
                        + " " + getString(R.string.validate_till) + " " + mCertificatesInfo.getEndDate());
        // Kept as a field so a successful rename can update the label without inflating the view
        // again.
        mAlias = ((TextView) view.findViewById(R.id.alias_name));
        mAlias.setText(mCertificatesInfo.alias);

        mUnlockPinButton = ((ButtonWithLoader) view.findViewById(R.id.unlockPinButton));
        mUnlockPinButton.setOnClickListener(this);
        mChangeAliasButton = ((ButtonWithLoader) view.findViewById(R.id.changeAliasButton));
        mChangeAliasButton.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id picks the request; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.changeAliasButton:
                ChangeAliasRequest();
                break;
            case R.id.unlockPinButton:
                UnblockPinRequest();
                break;
        }
    }

    /**
     * Each call builds a new dialog; cancel only dismisses it, while save hands the typed text and
     * both dialog buttons to SaveChanges.
     */
    private void ChangeAliasRequest() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_dialog_msign_change_alias);
        dialog.setTitle(getString(R.string.change_alias_title));

        ((ButtonWithLoader) dialog.findViewById(R.id.buttonSave))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and sent as typed, so an empty field is sent as
                // an empty alias.
                String aliasValue = ((EditText) dialog
                        .findViewById(R.id.new_alias_text_view)).getText().toString();
                SaveChanges(aliasValue, ((ButtonWithLoader) dialog.findViewById(R.id.buttonCancel)),
                        ((ButtonWithLoader) dialog.findViewById(R.id.buttonSave)), dialog);
            }
        });

        ((ButtonWithLoader) dialog.findViewById(R.id.buttonCancel))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void SaveChanges(final String newAlias, final ButtonWithLoader cancelButton, final ButtonWithLoader saveButton,
                             final Dialog dialog) {
        // The save button shows its loader and cancel is disabled for the whole request, so the
        // dialog stays open but cannot be cancelled until a callback restores them.
        saveButton.toggleLoader(true);
        cancelButton.setEnabled(false);
        AccountData.ChangeAlias(getActivity(), mCertificatesInfo.body, newAlias, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                // getString and getActivity need an attached fragment, so a response that arrives
                // after the fragment is removed is dropped.
                if (!isAdded()) return;
                saveButton.toggleLoader(false);
                cancelButton.setEnabled(true);
                dialog.dismiss();
                // The dialog is already closed in either branch; code 148 shows its own error and
                // keeps the old alias, while every other code is treated as success and shows the
                // new alias.
                if (response.code == 148)
                    GlobalUtils.showErrorDialog(getString(R.string.change_alias_save_button),
                            getString(R.string.msign_148_error_message), getActivity());
                else
                    mAlias.setText(newAlias);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog stays open with its buttons restored, so
                // the user can edit the alias and save again.
                if (!isAdded()) return;
                GlobalUtils.showErrorDialog(getString(R.string.change_alias_save_button),
                        getString(R.string.tech_error), getActivity());
                saveButton.toggleLoader(false);
                cancelButton.setEnabled(true);
            }
        });
    }

    private void UnblockPinRequest() {
        // The alias button is disabled while the unlock request runs, so the two requests are not
        // started together from this screen.
        mUnlockPinButton.toggleLoader(true);
        mChangeAliasButton.setEnabled(false);
        AccountData.UnlockPinCode(getActivity(), mCertificatesInfo.body, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                if (!isAdded()) return;
                // Only code 100 shows the success message; any other code, like a Volley error,
                // shows the failure text.
                GlobalUtils.showErrorDialog(getString(R.string.pin_unlocked_title),
                        getString(response.code == 100 ? R.string.pin_unlocked_success : R.string.pin_unlocked_error), getActivity());
                mUnlockPinButton.toggleLoader(false);
                mChangeAliasButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores both buttons after showing the failure text, the same way the response
                // callback does.
                if (!isAdded()) return;
                GlobalUtils.showErrorDialog(getString(R.string.pin_unlocked_title),
                        getString(R.string.pin_unlocked_error), getActivity());
                mUnlockPinButton.toggleLoader(false);
                mChangeAliasButton.setEnabled(true);
            }
        });
    }
}
