/*
 * Fetches the user agreement through AccountData when the dialog's view is built and shows a
 * loading text until the reply arrives. The returned HTML is then rendered into the single text
 * view. The request is kept in a field so that destroying the view cancels it, and a failed
 * request reports the error and closes the dialog.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.activation.AccountData;
import com.prilaro.kazakhstan.egov.model.activation.UserAgreement;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

/**
 * Shows the user agreement fetched from the server in the app's current language.
 */
public class UserAgreementDialogFragment extends DialogFragment {

    private TextView mAgreement;
    private MgovRequest<UserAgreement> mRequest;

    public static void start(FragmentManager fragmentManager) {
        // The tag "user_agreement" names the dialog in the given fragment manager.
        new UserAgreementDialogFragment().show(fragmentManager, "user_agreement");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_agreement, container, false);
        // getDialog() is usable here because a shown DialogFragment builds its dialog before it
        // calls onCreateView.
        getDialog().setTitle(R.string.title_user_agreement);
        mAgreement = (TextView) view.findViewById(R.id.agreement);
        mAgreement.setText(R.string.loading_message);
        // The returned request is kept so that onDestroyView can cancel it if the view goes away
        // before the reply.
        mRequest = AccountData.getUserAgreement(getActivity(), new Response.Listener<UserAgreement>() {
            @Override
            public void onResponse(UserAgreement response) {
                // The server sends markup, and Html.fromHtml turns it into styled text that
                // replaces the loading message.
                mAgreement.setText(Html.fromHtml(response.html));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog closes and the error is reported by the shared handler.
                GlobalUtils.handleHttpError(getActivity(), error);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only this request is cancelled; the tag is shared with the sign-in requests.
        mRequest.cancel();
    }
}
