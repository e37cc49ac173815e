/*
 * Lists the comments of one survey and lets the user post new comments or replies. A ViewSwitcher
 * shows child 0 while a request is running and child 1 once a response or error arrives. Comments
 * are added through one reusable dialog. The floating button opens it for a top-level comment with
 * parent 0, and the adapter opens it through displayMessageBoxToAddComment for a reply. Accepting
 * posts the text with the CREATION status, and a successful post reloads the whole list. Archived
 * surveys hide the add button and tell the adapter to disable adding.
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.oneinbox.OneInboxSurveyParentCommentAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.FloatingActionButton;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyCommentListBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

/**
 * Implementing the adapter's listener interface lets each comment row ask this fragment to open
 * the reply dialog for its own id.
 */
public class OneInboxSurveyCommentSectionFragment extends BaseFragment
        implements OneInboxSurveyParentCommentAdapter.CommentAdderClickListenerInterface {

    /**
     * One instance handles both dialog buttons. Before each show, the parent id is set so that
     * accepting posts the comment under the right parent.
     */
    private class CommentAdderListenerHandler implements View.OnClickListener {

        /**
         * Holds 0 for a top-level comment from the floating button, or the id passed in by the
         * adapter for a reply.
         */
        private long mParentId;

        public CommentAdderListenerHandler() {

        }

        public void setParentId(long initialId) {
            mParentId = initialId;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.accept_comment_button:
                    //Add the comment
                    mCommentAdderDialog.dismiss();
                    // Child 0 stays shown until a callback in addCommentToServer or getCommentList
                    // switches back to child 1.
                    mViewSwitcher.setDisplayedChild(0);
                    addCommentToServer(mSurveyInfo.id, mParentId, mCommentDialogTextView.getText().toString(), COMMENT_CREATION_STATUS);
                    break;
                // Cancelling only dismisses the dialog, so the typed text remains for the next
                // time it opens.
                case R.id.cancel_comment_button:
                    mCommentAdderDialog.dismiss();
                    break;
            }
        }
    }

    private ViewSwitcher mViewSwitcher;
    private ListView mListView;
    private OneInboxSurveyParentCommentAdapter mAdapter;
    private SurveyListBuilder.SurveyDetailedInfo mSurveyInfo;
    /**
     * True only for archived surveys. It hides the floating button and is passed to every adapter
     * built in getCommentList.
     */
    private boolean mAddModeDisabled;
    /**
     * Status string sent with every comment posted from the dialog.
     */
    private static final String COMMENT_CREATION_STATUS = "CREATION";
    private TextView mCommentDialogTextView;
    private Dialog mCommentAdderDialog;
    private CommentAdderListenerHandler mDialogHandler;

    private static final String EXTRA_ONE_INBOX_SURVEY_DATA =
            MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_DATA";


    public static OneInboxSurveyCommentSectionFragment newInstance(SurveyListBuilder.SurveyDetailedInfo surveyInfo) {
        OneInboxSurveyCommentSectionFragment oneInboxSurveyCommentSectionFragment = new OneInboxSurveyCommentSectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ONE_INBOX_SURVEY_DATA, surveyInfo);
        oneInboxSurveyCommentSectionFragment.setArguments(args);
        return oneInboxSurveyCommentSectionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSurveyInfo = (SurveyListBuilder.SurveyDetailedInfo) getArguments().getSerializable(EXTRA_ONE_INBOX_SURVEY_DATA);

    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_one_inbox_survey_comments, container, false);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.view_switcher);

        TextView errorTextView = (TextView) rootView.findViewById(R.id.textViewError);
        mListView = (ListView) rootView.findViewById(R.id.comment_list_view);
        // The error text view appears whenever the list has no items, including when no adapter
        // has been set yet.
        mListView.setEmptyView(errorTextView);

        //detect whether it needs an adder button or not
        mAddModeDisabled =
                mSurveyInfo.getStatus().equals(OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType.ARCHIVED.toString());

        // Computed once per view creation from the survey status, so the status is not rechecked
        // later.
        int visibility = mAddModeDisabled ? View.GONE : View.VISIBLE;

        //Dialog handling
        mDialogHandler = new CommentAdderListenerHandler();

        // The dialog and its text view are built once per view and reused across shows, which is
        // why unsent or failed text persists.
        mCommentAdderDialog = createCustomMessageDialog(R.layout.message_pop_up_one_inbox_survey_comment_adder);
        mCommentDialogTextView = ((TextView)mCommentAdderDialog.findViewById(R.id.comment_text_view));

        ButtonLoginWithLoader acceptCommentDialogButton = (ButtonLoginWithLoader) mCommentAdderDialog.findViewById(R.id.accept_comment_button);
        acceptCommentDialogButton.setOnClickListener(mDialogHandler);

        ButtonLoginWithLoader cancelCommentDialogButton = (ButtonLoginWithLoader) mCommentAdderDialog.findViewById(R.id.cancel_comment_button);
        cancelCommentDialogButton.setOnClickListener(mDialogHandler);

        //Def commentAdderButton
        FloatingActionButton addCommentButton = (FloatingActionButton) rootView.findViewById(R.id.add_comment_button);
        addCommentButton.setVisibility(visibility);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets any parent id left over from an earlier reply so this comment is posted
                // at top level.
                mDialogHandler.setParentId(0);
                mCommentAdderDialog.show();
            }
        });

        // The loading child is shown before the first request is sent.
        mViewSwitcher.setDisplayedChild(0);
        getCommentList(mSurveyInfo.id);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued requests tagged "oneinbox" on the activity's shared queue when the view
        // is torn down.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");

    }

    @Override
    public void displayMessageBoxToAddComment(long parentId) {
        mDialogHandler.setParentId(parentId);
        mCommentAdderDialog.show();
    }

    private void getCommentList(long surveyId) {
        OneInboxData.V2GetSurveySectionCommentsAvailable(getActivity(),
                OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                surveyId, new Response.Listener<SurveyCommentListBuilder>() {
                    @Override
                    public void onResponse(SurveyCommentListBuilder surveyCommentListBuilder) {
                        // Responses can arrive after the fragment is detached; returning early
                        // avoids touching views or context then.
                        if (getActivity() == null) return;
                        mViewSwitcher.setDisplayedChild(1);
                        // A null builder leaves the previous adapter, or the empty view, in place.
                        if (null != surveyCommentListBuilder) {
                            // A new adapter is built on every reload and gets the add-mode flag
                            // and this fragment as its reply listener.
                            mAdapter = new OneInboxSurveyParentCommentAdapter(getActivity(), surveyCommentListBuilder.getComments(), mAddModeDisabled, OneInboxSurveyCommentSectionFragment.this);
                            mListView.setAdapter(mAdapter);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        GlobalUtils.handleHttpError(getActivity(), error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Posts one comment. On success the text is cleared and getCommentList runs again, keeping
     * child 0 shown until that reload finishes. A null result or a network error switches back to
     * child 1 instead.
     */
    private void addCommentToServer(long surveyId, long parentId, String comment, String status) {
        OneInboxData.V2AddSurveySectionCommentsAvailable(getActivity(),
                OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                surveyId, parentId, comment, status, new Response.Listener<SurveyCommentListBuilder.SurveyCommentInfo>() {
                    @Override
                    public void onResponse(SurveyCommentListBuilder.SurveyCommentInfo surveyCommentInfo) {
                        if (getActivity() == null) return;
                        if (null != surveyCommentInfo) {
                            // The posted text is cleared so the next comment starts empty; after a
                            // failure it stays for a retry.
                            mCommentDialogTextView.setText("");
                            //Success! Querying the server again for the list of comments
                            getCommentList(mSurveyInfo.id);
                        } else {
                            // A null comment in a successful response is treated as a server fault
                            // rather than a success.
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                            mViewSwitcher.setDisplayedChild(1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        GlobalUtils.handleHttpError(getActivity(), error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Builds a title-less dialog from the given layout. Its child views are then found by id, as
     * onCreateView does for the comment field and buttons.
     */
    private Dialog createCustomMessageDialog(int errorMsgLayoutId) {
        Dialog dialogMessage = new Dialog(getActivity());
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(errorMsgLayoutId);

        return dialogMessage;
    }
}
