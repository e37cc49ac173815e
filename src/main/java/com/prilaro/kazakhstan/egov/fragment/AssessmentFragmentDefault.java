/*
 * Shows a catalog service's section, group and name with the same rate-and-comment controls as
 * AssessmentFragment, but sends nothing to the server. Tapping negative reveals the comment box.
 * Both the positive button and the send button simply leave the screen through the activity's back
 * handling. Unlike AssessmentFragment, it does not hide the activity header, set a group icon or
 * collapse a group name that matches the section.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

/**
 * Expects arguments containing the service ID; a request number is not read.
 */
public class AssessmentFragmentDefault extends BaseFragment implements View.OnClickListener {
    private TextView mGroupNameTextView, mSectionNameTextView, mServiceNameTextView;
    private EditText mAssessmentComment;
    private CatalogService service;
    private RelativeLayout mContainerNegative;
    private Button mButtonPositive, mButtonNegative;
    private ButtonWithLoader mButtonSendComment;
    private TextView mTextView;

    public static AssessmentFragmentDefault newInstance(Bundle bundle) {
        AssessmentFragmentDefault myFragment = new AssessmentFragmentDefault();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_assessment_default, container, false);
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
        // The ID must resolve to a catalog service, because its section, group and name are read
        // without checks.
        final String serviceID = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_ID);
        service = ServiceListManager.getInstance(getActivity()).getServiceById(serviceID);
        CatalogSubCategory sectionGroup = service.getServiceGroupSection();
        String groupName = sectionGroup.getGroup().getName().toString();
        mSectionNameTextView.setText(sectionGroup.getName().toString());
        // The group label always stays visible here, even when it matches the section name.
        mGroupNameTextView.setText(sectionGroup.getGroup().getName().toString());
        mServiceNameTextView.setText(service.getName().toString());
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNegative:
                // Shows the comment area and hides the prompt and both rating buttons, leaving
                // send as the only remaining action.
                mContainerNegative.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mButtonPositive.setVisibility(View.GONE);
                mButtonNegative.setVisibility(View.GONE);
                break;
            case R.id.btPositive:
                // A positive rating is not recorded; the screen just goes back.
                getActivity().onBackPressed();
                break;
            case R.id.btSendComment:
                // Hides the soft keyboard before leaving so it does not stay open over the
                // previous screen. It uses the focused view's window token and does nothing when
                // no view has focus.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The typed comment is not read or sent; leaving discards it.
                getActivity().onBackPressed();
                break;
        }
    }
}
