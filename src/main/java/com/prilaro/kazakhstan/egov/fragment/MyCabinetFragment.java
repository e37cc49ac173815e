package com.prilaro.kazakhstan.egov.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.HomeActivity;
import com.prilaro.kazakhstan.egov.activity.LanguageActivity;
import com.prilaro.kazakhstan.egov.activity.PersonalDossieActivity;
import com.prilaro.kazakhstan.egov.logic.InboxData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

/**
 * The drawer of HomeActivity: the user's name and avatar, the unread inbox count and the menu.
 * Items pass their HomeActivity position to switchContent, except the header (the personal
 * dossier) and the language item, which are opened here.
 */
public class MyCabinetFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Implemented by the host activity, which holds the signed-in user's profile and avatar.
     */
    public interface MyCabinetFragmentInterface {
        PersonProfile getPersonProfile();

        Bitmap getAvatar();
    }

    /**
     * HomeActivity restarts itself when LanguageActivity returns RESULT_OK for this request code.
     */
    private static final int REFRESH_APP = 100;

    /**
     * The index of each view id is its HomeActivity position.
     */
    private static final int[] ITEMS = {R.id.my_cabinet_header, R.id.drawer_services, R.id.drawer_inbox,
            R.id.drawer_nearby, R.id.drawer_favourites, R.id.drawer_properties, R.id.drawer_support,
            R.id.drawer_settings, R.id.drawer_language, R.id.drawer_call_support};

    private ImageView mAvatar;
    private TextView mName;
    private TextView mInboxCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_cabinet, container, false);
        mAvatar = (ImageView) v.findViewById(R.id.my_cabinet_avatar);
        mName = (TextView) v.findViewById(R.id.my_cabinet_name);
        mInboxCount = (TextView) v.findViewById(R.id.drawer_inbox_count);
        for (int id : ITEMS) {
            v.findViewById(id).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, since the avatar can be changed in the dossier.
        MyCabinetFragmentInterface cabinet = (MyCabinetFragmentInterface) getActivity();
        PersonProfile profile = cabinet.getPersonProfile();
        mName.setText(profile != null ? profile.getName() : getString(R.string.title_my_cabinet));
        Bitmap avatar = cabinet.getAvatar();
        if (avatar != null) {
            mAvatar.setImageBitmap(avatar);
        }
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            InboxData.getAllUnreadCount(getActivity(), new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer count) {
                    mInboxCount.setText(String.valueOf(count));
                    mInboxCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without a count the badge just stays as it was.
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(InboxData.VOLLEY_TAG_MY_CABINET);
    }

    @Override
    public void onClick(View v) {
        int position = 0;
        while (ITEMS[position] != v.getId()) {
            position++;
        }
        HomeActivity home = (HomeActivity) getActivity();
        switch (position) {
            case HomeActivity.USER_DETAIL_ACTIVITY:
                startActivity(new Intent(home, PersonalDossieActivity.class));
                home.setDrawerOpen(false);
                break;
            case HomeActivity.LANGUAGE_SETTINGS:
                // Started on the activity, not the fragment, so the request code reaches
                // HomeActivity.onActivityResult unchanged.
                home.startActivityForResult(new Intent(home, LanguageActivity.class), REFRESH_APP);
                home.setDrawerOpen(false);
                break;
            default:
                home.switchContent(position, null);
                break;
        }
    }
}
