/*
 * Lets the user request a password reset for an IIN. Each edit runs afterTextChanged, which swaps
 * the field's icons and enables the button only when the text has exactly
 * Constants.DEFAULT_IIN_SIZE characters, and tapping the right-hand close icon clears the field. A
 * click sends CitizenData.forgotPassword with the button's loader showing until either callback
 * returns. Success shows the instructions in a toast and pops the back stack, while failure shows
 * an invalid-user dialog. onStop cancels queued requests tagged "esb".
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.logic.CitizenData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

public class ForgotPasswordFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private TextView mUserIIN;
    private ButtonLoginWithLoader mGenPass;// requests the password reset
    /**
     * Used only for its intrinsic width in onTouch, to size the tap area of the close icon; its
     * bounds are set once in onCreateView.
     */
    private Drawable mCloseDrawable;

    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment f = new ForgotPasswordFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        mCloseDrawable = getResources().getDrawable(R.drawable.close);
        mCloseDrawable.setBounds(0, 0, mCloseDrawable.getIntrinsicWidth(), mCloseDrawable.getIntrinsicHeight());
        mGenPass = (ButtonLoginWithLoader) v.findViewById(R.id.genPass);
        mGenPass.setOnClickListener(this);
        mUserIIN = (TextView) v.findViewById(R.id.userIIN);
        // The fragment itself listens for text changes and touches on the field, and for clicks on
        // the button.
        mUserIIN.addTextChangedListener(this);
        mUserIIN.setOnTouchListener(this);


        return v;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.forgot_password);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text shows the hint icon with no close icon and disables the button. Otherwise the
        // close icon is added on the right, and the button is enabled only at the exact IIN
        // length, so shorter or longer input stays disabled.
        if(mUserIIN.getText().toString().equals("")){
            mUserIIN.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(
                    R.drawable.icn_login_loginpage_hinttext), null, null, null);
            mGenPass.setEnabled(false);

        }else{
            mUserIIN.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(
                    R.drawable.icn_login_loginpage), null, this.getResources().getDrawable(
                    R.drawable.close), null);

            if(mUserIIN.getText().toString().length()==Constants.DEFAULT_IIN_SIZE) {
                mGenPass.setEnabled(true);
            } else {
                mGenPass.setEnabled(false);
            }
        }
    }

    /**
     * Clears the field when the close icon on its right side is tapped
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof EditText) {
            // Index 2 is the right-hand drawable; when the close icon is absent there is nothing
            // to tap.
            if (((EditText)v).getCompoundDrawables()[2] == null) {
                return false;
            }

            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            // The tap counts as on the icon when x lies past the width minus the right padding
            // minus the icon width. For example, width 400, padding 16 and icon width 48 give x >
            // 336. Clearing the text also runs afterTextChanged, which disables the button.
            if (event.getX() > ((EditText)v).getWidth() - ((EditText)v).getPaddingRight() - mCloseDrawable.getIntrinsicWidth()) {
                ((EditText)v).setText("");
                ((EditText) v).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(
                        v == mUserIIN ? R.drawable.icn_login_loginpage_hinttext : R.drawable.icn_password_loginpage_hintpage),null, null, null);
            }
        }
        // Any touch that does not return early, including one that just cleared the field, still
        // reaches the base handler.
        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.genPass:{
                // The loader starts before the request is sent; both callbacks turn it off before
                // they do anything else.
                mGenPass.toggleLoader(true);
                CitizenData.forgotPassword(getActivity(), mUserIIN.getText().toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mGenPass.toggleLoader(false);
                        Toast.makeText(getActivity(), getString(R.string.title_confirm_password_change_instructions), Toast.LENGTH_LONG).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mGenPass.toggleLoader(false);
                        GlobalUtils.showErrorDialog(getString(R.string.invalid_user), getActivity());
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests tagged "esb" so that no callback runs after the screen stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("esb");
    }
}
