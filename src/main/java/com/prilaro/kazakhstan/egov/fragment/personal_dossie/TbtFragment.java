/*
 * Shows one person's name and avatar from the fragment arguments, then asks the server for a list
 * through TbtData and switches a ViewFlipper between the list (child 1) and an error message
 * (child 2). The same response also drives a status label and date with a loading icon. A delayed
 * job on mHandler turns that label back to a gray "successful" state. The refresh menu item
 * repeats the request. onDestroyView cancels requests tagged "pc", clears pending callbacks on
 * mHandler and stops the icon animation.
 */
package com.prilaro.kazakhstan.egov.fragment.personal_dossie;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.personal_dossie.ServiceListAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.TbtData;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.tbt.TbtResponse;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.Locale;

public class TbtFragment extends BaseFragment {
    private ServiceListAdapter mAdapter;
    private TextView mLastUpdatedDate,mLastUpdatedDateLabel;
    /**
     * Runs the 5000 ms label reset that setHandlerToChangeLabelsWithSucess posts. onDestroyView
     * and the SKIPPED case both clear it.
     */
    private Handler mHandler;
    private ImageView mLoadingImage;
    private ViewFlipper viewFlipper;
    private TextView mErrorTextView;
    private ListView mList;

    public TbtFragment() {
    }

    /**
     * The avatar may be null, in which case loadAvatarImage falls back to a gender-based icon.
     * onCreateView reads both values back under the same ExtrasUtils keys.
     */
    public static TbtFragment newInstance(PersonProfile personProfile,Bitmap personAvatar) {
        TbtFragment fragment = new TbtFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE,personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR,personAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tbt, container, false);
        Bundle bundle = this.getArguments();
        PersonProfile personProfile;
        Bitmap personAvatar;
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance.
        personProfile = (PersonProfile) bundle.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        personAvatar = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView user_imageview = (ImageView) view.findViewById(R.id.user_imageview);
        ImageView avatar_background_imageview = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        TextView firstName = (TextView) view.findViewById(R.id.firstname_textview);
        TextView lastName = (TextView) view.findViewById(R.id.lastname_textview);
        // profileInfo must be non-null here. genderCode must also be non-null whenever
        // personAvatar is null, because loadAvatarImage calls equals on it.
        loadAvatarImage(user_imageview, avatar_background_imageview, personProfile.profileInfo.genderCode, personAvatar);
        firstName.setText(personProfile.profileInfo.firstname);
        lastName.setText(personProfile.profileInfo.lastname);


        mLastUpdatedDate=(TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel=(TextView) view.findViewById(R.id.last_update_label);
        mLoadingImage=(ImageView)view.findViewById(R.id.loading_icon_id);
        // The icon stays hidden until a response reports an IN_PROGRESS update status.
        mLoadingImage.setVisibility(View.GONE);

        this.viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        mErrorTextView = (TextView) view.findViewById(R.id.error_no_data);
        mList = (ListView) view.findViewById(R.id.listViewSections);
        // Created before requestData, because the response callback posts the label reset to this
        // handler.
        mHandler = new Handler();
        requestData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the refresh action never
        // appears.
        setHasOptionsMenu(true);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Together with the getActivity() checks in the callbacks, this keeps late responses and
        // delayed resets from touching views that have been destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The flipper is not reset first, so the previous list or error stays on screen
                // until the new response arrives.
                requestData();
                break;
        }
        // Returns true for every item id, not only action_refresh.
        return true;
    }
    @Override
    public String getActionBarTitle() {
        return  getString(R.string.tbt_title);
    }

    /**
     * request Tbt data from server
     */
    private void requestData() {
        TbtData.GetTbtList(getActivity(),new Response.Listener<TbtResponse>() {
            @Override
            public void onResponse(TbtResponse response) {
                // getActivity() is null once the fragment is detached, so a late response is
                // ignored.
                if(getActivity()!=null) {
                    if (response == null || response.responseInfo == null) {
                        viewFlipper.setDisplayedChild(2);
                        return;
                    }
                    // Each known error code picks its own message for the error child. Any other
                    // code leaves the flipper on whatever child it already showed.
                    if (response.responseInfo.code == Constants.PROFILE_SUCCESS_SECTION_CODE) {
                        // A success response without recommenders returns early, so the flipper is
                        // not changed and the update date is not set.
                        if (response.recommenders==null) return;
                        viewFlipper.setDisplayedChild(1);
                        mAdapter = new ServiceListAdapter(getActivity(), getActivity(), response.GetList());
                        mList.setAdapter(mAdapter);
                    } else if (response.responseInfo.code == Constants.PROFILE_UNAVAILABLE_DATA_SECTION_CODE) {
                        mErrorTextView.setText(getString(R.string.no_subscription_found_tbt_101));
                        viewFlipper.setDisplayedChild(2);
                    } else if (response.responseInfo.code == Constants.PROFILE_NO_PERMISSIONS_CODE) {
                        mErrorTextView.setText(getString(R.string.no_subscription_found_tbt_103));
                        viewFlipper.setDisplayedChild(2);
                    } else if (response.responseInfo.code == Constants.PROFILE_UNSUBSCRIBED_SECTION_CODE) {
                        mErrorTextView.setText(getString(R.string.no_subscription_found_tbt_106));
                        viewFlipper.setDisplayedChild(2);
                    }
                    // Runs for success and for every error code, so the update status is shown
                    // even when the list is not.
                    setLastUpdateDate(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity()!=null) {
                    viewFlipper.setDisplayedChild(2);
                    error.printStackTrace();
                    // Shows the HTTP error in a dialog. Closing it finishes the host activity.
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }


    private  void setLastUpdateDate(TbtResponse tbtResponse){
        // Nothing changes when updateInfo is missing or its status is null or empty.
        if (tbtResponse.updateInfo != null && tbtResponse.updateInfo.status != null && !tbtResponse.updateInfo.status.isEmpty()) {
            // Formatted once here. SKIPPED shows it at once; the other statuses show it only when
            // the delayed reset runs.
            String dateUpdate =GlobalUtils.GetDateAsString(tbtResponse.updateInfo.lastUpdateDate);
            // Upper-casing with Locale.ROOT makes the match case-insensitive in every device
            // locale; for example, "in_progress" matches "IN_PROGRESS".
            switch (tbtResponse.updateInfo.status.toUpperCase(Locale.ROOT)) {
                case "IN_PROGRESS":
                    // The rotating icon signals an update in progress. The delayed reset stops the
                    // icon after 5000 ms.
                    Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel,getActivity().getResources().getString(R.string.title_update_info_in_progress),
                            getActivity().getResources().getColor(R.color.personal_dossier_gray));
                    // Drawable 0 leaves no icon beside the date. The date text stays empty until
                    // the reset fills it.
                    changeUpdateDateStatus(mLastUpdatedDate,"",
                            getActivity().getResources().getColor(R.color.personal_dossier_gray),0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", dateUpdate);
                    break;
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,getActivity().getResources().getString(R.string.title_update_info_last_successful),
                            getActivity().getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate,"",
                            getActivity().getResources().getColor(R.color.personal_dossier_green),R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", dateUpdate);
                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,getActivity().getResources().getString(R.string.title_update_info_error),
                            getActivity().getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate,"",
                            getActivity().getResources().getColor(R.color.personal_dossier_red),R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", dateUpdate);
                    break;
                case "SKIPPED":
                    // No reset is posted, so one still pending from an earlier status is dropped.
                    mHandler.removeCallbacksAndMessages(null);
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,getActivity().getResources().getString(R.string.title_update_info_successful),
                            getActivity().getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate,dateUpdate,
                            getActivity().getResources().getColor(R.color.gray_light),0);
                    break;
                // Any status that is not recognized is shown exactly like ERROR, including the
                // delayed reset.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,getActivity().getResources().getString(R.string.title_update_info_error),
                            getActivity().getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate,"",
                            getActivity().getResources().getColor(R.color.personal_dossier_red),R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", dateUpdate);
                    break;
            }
        }
    }

    /*Update Label*/
    private void changeUpdateLabelStatus(TextView updateLabel,String newStatus,int newColor){
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }
    /*Update Date*/
    private void changeUpdateDateStatus(TextView updateDate,String newStatus,int newColor,int drawable){
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        // Only the right-hand compound drawable is set; passing 0 removes any icon shown before.
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    //Avatar
    private void loadAvatarImage(ImageView avatarImageView,ImageView avatarBackImageView, String genderCode, Bitmap bitmap) {
        // load avatar
        if (bitmap == null) {
            // Gender code "2" picks the woman icon and any other code the default icon. The
            // background image is left unchanged.
            avatarImageView.setImageDrawable(getResources().getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            avatarImageView.setImageBitmap(bitmap);
            // A blurred copy (radius 7) with a color filter becomes the background behind the
            // round avatar.
            Bitmap rs=GlobalUtils.fastblur(bitmap, 7);
            avatarBackImageView.setImageBitmap(GlobalUtils.applyColorFilter(rs));
        }
    }

    /**
     * After 5000 ms the label resets to the gray "successful" text with the date. This happens
     * whatever status was passed, ERROR included. Each call drops any reset still pending on mHandler.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status,final String newDate){
        mHandler.removeCallbacksAndMessages(null);
        // For any status other than IN_PROGRESS the spinner stops at once. For IN_PROGRESS it
        // keeps turning until the delayed job runs.
        if(!status.equals("IN_PROGRESS")){
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(status.equals("IN_PROGRESS")){
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                // Checked again at run time, because the fragment may have been detached during
                // the 5000 ms wait.
                if(getActivity()!=null&&mLastUpdatedDateLabel!=null) {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, getActivity().getResources().getString(R.string.title_update_info_successful),
                            getActivity().getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, newDate,
                            getActivity().getResources().getColor(R.color.gray_light), 0);
                }
            }
        },5000);
    }
}
