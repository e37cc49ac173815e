package com.prilaro.kazakhstan.egov.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;

public abstract class InboxSectionBaseFragment extends BaseFragment {

    private ImageView mInboxSectionImage;
    private TextView mSectionTitle, mSectionInfo;

    @Override
    public void onStart() {
        super.onStart();

        // The header is refreshed on every start, so subclasses must have called loadHeader by
        // then.
        updateHeader(getInboxSectionImageResID(), getInboxSectionTitle(), getInboxSectionInfo());
    }

    /**
     * abstract method to get inbox section image
     */
    public abstract int getInboxSectionImageResID();

    /**
     * abstract method to get inbox section title string res id
     */
    public abstract int getInboxSectionTitle();

    /**
     * abstract method to get inbox section info string res id
     * if -1 is returned, the info view is hidden
     */
    public abstract int getInboxSectionInfo();

    /**
     * Method to bind the header views from the given view
     */
    protected void loadHeader(View view) {
        mInboxSectionImage = (ImageView) view.findViewById(R.id.imageViewSectionImage);
        mSectionTitle = (TextView) view.findViewById(R.id.textViewSectionTitle);
        mSectionInfo = (TextView) view.findViewById(R.id.textViewSectionInfo);
    }

    /**
     * Helper method to change header information
     */
    private void updateHeader(final int inboxSectionImage, final int inboxSectionTitle, final int inboxSectionInfo) {
        mInboxSectionImage.setImageResource(inboxSectionImage);
        mSectionTitle.setText((getString(inboxSectionTitle)));

        // -1 is the sentinel for no info text and collapses the view. Any other value must be a
        // valid string resource.
        if (inboxSectionInfo != -1) {
            mSectionInfo.setText(getString(inboxSectionInfo));
            mSectionInfo.setVisibility(View.VISIBLE);
        } else {
            mSectionInfo.setVisibility(View.GONE);
        }
    }

}
