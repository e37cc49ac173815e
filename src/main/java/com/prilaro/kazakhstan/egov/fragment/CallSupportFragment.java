/*
 * Shows three support rows. Each row opens an OK/Cancel dialog that asks whether to call a given
 * number, and OK opens the dialer with that number and then closes the dialog. ACTION_DIAL only
 * fills in the dialer, so the user still places the call and no call permission is needed.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;

public class CallSupportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_support, container, false);

        view.findViewById(R.id.general_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CustomDialog callDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
                callDialog.setTitle(R.string.title_egov_support_call);
                // The text shows the number with dashes, while the tel: URI below uses digits
                // only, so a change to one needs the same change in the other.
                callDialog.setMessage(getActivity().getString(R.string.title_do_you_wish_to_call) + " +00-000-000-001?");
                callDialog.show();
                callDialog.setOnOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // calling it.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+00000000001"));
                        startActivity(intent);
                        callDialog.dismiss();
                    }
                });

            }
        });

        // Same dialog flow as the first row, with the second number.
        view.findViewById(R.id.tax_details).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CustomDialog callDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
                callDialog.setTitle(R.string.title_egov_support_call);
                callDialog.setMessage(getActivity().getString(R.string.title_do_you_wish_to_call) + " +00-000-000-002?");
                callDialog.show();
                callDialog.setOnOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+00000000002"));
                        startActivity(intent);
                        callDialog.dismiss();
                    }
                });

            }
        });

        // Same dialog flow as the first row, with the third number.
        view.findViewById(R.id.something_else).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CustomDialog callDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
                callDialog.setTitle(R.string.title_egov_support_call);
                callDialog.setMessage(getActivity().getString(R.string.title_do_you_wish_to_call) + " +00-000-000-003?");
                callDialog.show();
                callDialog.setOnOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+00000000003"));
                        startActivity(intent);
                        callDialog.dismiss();
                    }
                });

            }
        });
        return view;
    }
}
