/*
 * Shows the welcome step of activation: the user's avatar, full name and IIN, and a continue
 * button. The name and IIN are read from shared preferences, the avatar from the fragment
 * arguments. newInstance stores the profile and avatar as arguments. onClick passes both to
 * ActivationActivity.goToStep with StartApp, so the fragment must be hosted by ActivationActivity.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.CircularImageView;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener
{

    private TextView mUserNameTextView;
    private TextView mUser_iinTextView;
    private ButtonLoginWithLoader mContinueButton;

    private CircularImageView mUserAvatarImageView;

    /**
     * The avatar may be null; onCreateView then keeps an icon chosen from the IIN instead.
     */
    public static WelcomeFragment newInstance(PersonProfile personProfile, Bitmap avatar)
    {
        WelcomeFragment frag = new WelcomeFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        mUserAvatarImageView = (CircularImageView) rootView.findViewById(R.id.avatar);
        mUserNameTextView    = (TextView) rootView.findViewById(R.id.textViewUserFullName);
        mUser_iinTextView    = (TextView) rootView.findViewById(R.id.textViewUserIIN);
        mContinueButton      = (ButtonLoginWithLoader) rootView.findViewById(R.id.continueButton);
        mContinueButton.setOnClickListener(this);

        // The layout's default image is replaced by the woman icon when isMaleByIin is false for
        // the saved IIN. An argument bitmap, if present, replaces both, so a real photo is always
        // shown when given.
        if (!GlobalUtils.isMaleByIin(SharedPreferencesUtils.getIin(getActivity())))
        {
            mUserAvatarImageView.setImageResource(R.drawable.icn_woman_user);
        }
        if (getArguments().getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR) != null)
        {
            mUserAvatarImageView.setImageBitmap((Bitmap) getArguments().getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR));
        }

        // The name and IIN come from shared preferences, not from the PersonProfile argument.
        mUserNameTextView.setText(SharedPreferencesUtils.getFirstName(getActivity())+ " " + SharedPreferencesUtils.getLastName(getActivity()));
        // Html.fromHtml bolds only the IIN label and its trailing space; the number follows in
        // normal weight.
        mUser_iinTextView.setText(Html.fromHtml("<b>" + getString(R.string.title_iin) + " </b>" +  SharedPreferencesUtils.getIin(getActivity())));
        return rootView;
    }

    @Override
    public String getActionBarTitle()
    {
        // This screen shows an empty action bar title.
        return "";
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Casts the host to ActivationActivity and forwards the profile and avatar from the
            // arguments unchanged.
            case R.id.continueButton:
                ((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp, (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE), (Bitmap) getArguments().getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR));
                break;

        }
    }
}
