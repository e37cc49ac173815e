/*
 * Shows a catalog service's group, section and name, and lets the user rate the service. Tapping
 * positive sends a like at once. Tapping negative swaps the rating buttons for a comment box,
 * whose send button submits a dislike with the typed text. Every vote goes through vote(), which
 * blocks the screen with a progress dialog until AssessmentData answers through one of its two
 * Volley callbacks. showResult then reports the outcome, and a successful vote pops this fragment
 * off the back stack when its dialog is dismissed.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.model.VoteValue;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;

/**
 * Expects arguments holding the service ID and request number, as packed by newInstance's caller.
 */
public class AssessmentFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mImageViewGroupSection;
    private TextView mGroupNameTextView, mSectionNameTextView, mServiceNameTextView;
    private TextView mTextView;
    private EditText mAssessmentComment;
    /**
     * Both are read from the arguments in onCreateView and sent with every vote.
     */
    private String serviceID, mRequestNumber;
    /**
     * Holds the comment box and send button, and is made visible only by the negative button.
     */
    private RelativeLayout mContainerNegative;
    private Button mButtonPositive, mButtonNegative;
    private ButtonWithLoader mButtonSendComment;

    public static AssessmentFragment newInstance(Bundle bundle) {
        AssessmentFragment myFragment = new AssessmentFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseServiceActivity) getActivity()).showHeader(false);
        final View view = inflater.inflate(R.layout.fragment_assessment, container, false);
        mImageViewGroupSection = (ImageView) view.findViewById(R.id.ivServiceGroupIcon);
        mGroupNameTextView = (TextView) view.findViewById(R.id.groupName);
        mSectionNameTextView = (TextView) view.findViewById(R.id.sectionName);
        mServiceNameTextView = (TextView) view.findViewById(R.id.serviceName);
        mTextView = (TextView) view.findViewById(R.id.textView1);
        mAssessmentComment = (EditText) view.findViewById(R.id.etAssessmentComment);
        mContainerNegative = (RelativeLayout) view.findViewById(R.id.rlNegativeCommentContainer);
        mButtonPositive = (Button) view.findViewById(R.id.btPositive);
        mButtonPositive.setOnClickListener(this);
        mButtonNegative = (Button) view.findViewById(R.id.btNegative);
        mButtonNegative.setOnClickListener(this);
        mButtonSendComment = (ButtonWithLoader) view.findViewById(R.id.btSendComment);
        mAssessmentComment.setGravity(Gravity.TOP);
        serviceID = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_ID);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        // The service is looked up in the catalog by ID, and its group and section are read from
        // it directly, so the ID must belong to a catalog service.
        final CatalogService service = ServiceListManager.getInstance(getActivity()).getServiceById(serviceID);
        CatalogSubCategory sectionGroup = service.getServiceGroupSection();
        String groupName = sectionGroup.getGroup().getName().toString();
        mImageViewGroupSection.setImageResource(service.getServiceGroupSection().getGroup().getIcon(getActivity()));
        mSectionNameTextView.setText(sectionGroup.getName().toString());
        mGroupNameTextView.setText(sectionGroup.getGroup().getName().toString());
        mServiceNameTextView.setText(service.getName().toString());
        // Hides the group label when it would repeat the section label. For example, if both are
        // "Taxes", only the section line shows it.
        if (mSectionNameTextView.getText().toString().equals(mGroupNameTextView.getText().toString())) {
            mGroupNameTextView.setVisibility(View.GONE);
        }
        mButtonPositive.setOnClickListener(this);
        mButtonNegative.setOnClickListener(this);
        mButtonSendComment.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_assessment);
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so the user cannot act again
     * while a vote is pending. The caller must dismiss it in both callbacks.
     */
    private ProgressDialog showDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Any status other than VOTED is shown as a failure message, and the user stays on this
     * screen.
     */
    private void showResult(VoteStatus response) {
        CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        dialog.setTitle(getString(R.string.voted));
        if (response == VoteStatus.VOTED) {
            dialog.setMessage(R.string.voted_with_success);
            // Leaving the screen is tied to dismissing the success dialog, so the user reads the
            // confirmation before returning to the previous fragment.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            dialog.setMessage(R.string.impossible_to_vote);
        }
        dialog.show();
    }

    private void vote(VoteValue value, String comment) {
        final ProgressDialog dialog = showDialog();
        // Sends the service ID, the request number and the IIN stored in shared preferences along
        // with the vote value and comment.
        AssessmentData.vote(getActivity(), serviceID, mRequestNumber, SharedPreferencesUtils.getIin(getActivity()), value, comment, new Response.Listener<VoteStatus>() {
            @Override
            public void onResponse(VoteStatus response) {
                dialog.dismiss();
                showResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Maps the HTTP status to a message: 405 gives no_right, 404 gives no_declaration,
                // and 500 gives server_fault. Errors with no network response, such as timeouts or
                // connection failures, also fall through to server_fault.
                if (error.networkResponse != null && error.networkResponse.statusCode == 405) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.no_right), getActivity());
                } else if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.no_declaration), getActivity());
                } else if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault), getActivity());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNegative:
                // Shows the comment area and hides the prompt and both rating buttons, so the only
                // way left to vote is sending a comment.
                mContainerNegative.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mButtonPositive.setVisibility(View.GONE);
                mButtonNegative.setVisibility(View.GONE);
                break;
            case R.id.btPositive:
                // A like carries no comment.
                vote(VoteValue.LIKE, null);
                break;
            case R.id.btSendComment:
                // The dislike sends whatever text is in the box, which is an empty string if the
                // user typed nothing.
                vote(VoteValue.UNLIKE, mAssessmentComment.getText().toString());
                break;
        }
    }
}
