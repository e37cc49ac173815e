/*
 * Shows the questions of a survey through OneInboxSurveyQuestionnaireResultAdapter, using the
 * survey passed in the arguments bundle by newInstance. It shows a hint when the survey is
 * published and the user has already finished it. If the list has no items, an error text view is
 * displayed instead.
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.oneinbox.OneInboxSurveyQuestionnaireResultAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder.SurveyDetailedInfo;

public class OneInboxSurveyQuestionnaireResultFragment extends BaseFragment {

    /**
     * Must match the key newInstance writes; it has the same value as the key in
     * OneInboxSurveyFragment.
     */
    private static final String EXTRA_ONE_INBOX_SURVEY_DATA =
            MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_DATA";

    private ListView mQuestionsListView;

    private ViewSwitcher mViewSwitcher;


    /**
     * The only code shown that sets the arguments onCreateView reads, so create the fragment
     * through this method.
     */
    public static OneInboxSurveyQuestionnaireResultFragment newInstance(SurveyDetailedInfo response) {

        final OneInboxSurveyQuestionnaireResultFragment fragment =
                new OneInboxSurveyQuestionnaireResultFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ONE_INBOX_SURVEY_DATA, response);

        fragment.setArguments(bundle);
        return fragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_one_inbox_survey_questionnaire_result, container, false);

        mViewSwitcher = (ViewSwitcher)rootView.findViewById(R.id.view_switcher);

        // Create empty View.
        final TextView errorMessageTextView = (TextView)rootView.findViewById(R.id.textViewError);

        mQuestionsListView = (ListView)rootView.findViewById(R.id.questions_list_view);
        // ListView shows this text view in place of the list while the adapter has no items.
        mQuestionsListView.setEmptyView(errorMessageTextView);

        final TextView hintMessageTextView = (TextView)rootView.findViewById(R.id.questionnaire_warning_text_view);

        // The survey that newInstance stored; without those arguments this line throws.
        final SurveyDetailedInfo surveyDetailedInfo = ((SurveyDetailedInfo)getArguments().getSerializable(EXTRA_ONE_INBOX_SURVEY_DATA));

        prepareLayout(surveyDetailedInfo, hintMessageTextView);

        return rootView;
    }

    private void prepareLayout(final SurveyDetailedInfo surveyDetailedInfo, TextView hintTextView) {

        // Child 0 and then child 1 are set in the same call, before the switcher is drawn.
        mViewSwitcher.setDisplayedChild(0);

        displaySurveyHint(surveyDetailedInfo, hintTextView);

        // One list row per question of the survey.
        final OneInboxSurveyQuestionnaireResultAdapter adapter = new OneInboxSurveyQuestionnaireResultAdapter(getActivity(), surveyDetailedInfo.getQuestions());
        mQuestionsListView.setAdapter(adapter);

        mViewSwitcher.setDisplayedChild(1);
    }

    /**
     * Visible only when status is PUBLISHED and action type is FINISHED; every other combination
     * hides it with GONE, which takes no layout space.
     */
    private void displaySurveyHint(SurveyDetailedInfo surveyDetailedInfo, TextView hintTextView) {

        // If is finished will display the survey questionnaire warning message in order to inform the user about the status.
        if (surveyDetailedInfo.getStatus().equals(OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType.PUBLISHED.toString())
                && surveyDetailedInfo.getActionType().equals(OneInboxSurveyFragment.OneInboxSurveyFragmentActionType.FINISHED.toString())) {

            hintTextView.setVisibility(View.VISIBLE);

        } else {
            hintTextView.setVisibility(View.GONE);
        }

    }
}
