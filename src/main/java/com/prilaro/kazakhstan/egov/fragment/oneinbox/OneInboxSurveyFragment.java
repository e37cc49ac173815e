/*
 * Shows one survey's details (name, begin and end dates, agency, category, like and dislike
 * counts) and runs the user's interaction with it: answering a questionnaire, opening results or
 * comments, and sending a like or dislike. The survey arrives in the arguments bundle and is held
 * in mSurveyInformation, which the inner DialogListenerHandler also reads while it steps through
 * questions in a dialog, sharing mQuestionnaireCounter, mUserAnswersIds, the adapter and the list
 * view with the fragment. After the last question the collected answer ids are posted, then the
 * full survey is reloaded and the results fragment replaces this one. Each network call shows
 * mProgressDialog first, and its callback dismisses it.
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.oneinbox.OneInboxSurveyAnswerAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.SurveyAssessmentBuilder;
import com.prilaro.kazakhstan.egov.model.SurveyQuestionnaireResponseBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder.SurveyDetailedInfo;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;

/**
 * The fragment is itself the click listener for its buttons and the success and error listener for
 * the like and dislike requests.
 */
public class OneInboxSurveyFragment extends BaseFragment
        implements View.OnClickListener, Response.Listener<SurveyAssessmentBuilder>, Response.ErrorListener {

    /**
     * Mode value sent with the detail request in refreshSurveyInfo so the full survey is returned.
     */
    private static final String FULL_MODE = "full";
    /**
     * Bundle key for the survey; OneInboxSurveyQuestionnaireResultFragment builds the same string
     * for its own arguments.
     */
    private static final String EXTRA_ONE_INBOX_SURVEY_DATA = MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_DATA";

    private TextView mQuestionTextView;

    /**
     * Defines current fragment action type.
     */
    public enum OneInboxSurveyFragmentActionType {
        PREVIEWED, /* Current user has seen the survey.             */
        FINISHED /* Current user has already answered the survey. */
    }

    /**
     * Index into getQuestions() of the question shown in the dialog; the handler advances it and
     * the fragment resets it to 0.
     */
    private int mQuestionnaireCounter;

    private Button mCommentButton;

    /**
     * Chosen answer ids in question order, one per question that had a selection; cleared after
     * submission and on reset.
     */
    private ArrayList<Long> mUserAnswersIds;

    private ListView mAnswerListView;
    private Dialog mQuestionnaireDialog;

    private LinearLayout mPositiveAssessmentButton;
    private LinearLayout mNegativeAssessmentButton;

    private TextView mPositiveAssessmentTextView;
    private TextView mNegativeAssessmentTextView;

    private OneInboxSurveyAnswerAdapter mAdapter;

    /**
     * Kept so the action button can reset the questionnaire before the dialog is shown again.
     */
    private DialogListenerHandler mDialogHandler;


    private ButtonWithLoader mSurveyActionButton;

    private SurveyDetailedInfo mSurveyInformation;

    /**
     * Replaced by each request before it starts; that request's callbacks dismiss whichever dialog
     * the field holds at the time.
     */
    private ProgressDialog mProgressDialog;


/**
 * Factory that stores the survey as a Serializable argument; onCreate reads it back, so the
 * fragment must be created through this method.
 */
public static OneInboxSurveyFragment newInstance(SurveyDetailedInfo response) {

        final OneInboxSurveyFragment fragment = new OneInboxSurveyFragment();

        final Bundle bundle = new Bundle();

        bundle.putSerializable(EXTRA_ONE_INBOX_SURVEY_DATA, response);

        fragment.setArguments(bundle);

        return fragment;
    }

@Override
public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mUserAnswersIds = new ArrayList<>();

        // Null if the fragment was built without newInstance, and then onCreateView fails on the
        // first field access.
        mSurveyInformation =
        (SurveyDetailedInfo)getArguments().getSerializable(EXTRA_ONE_INBOX_SURVEY_DATA);
        }


    @Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Current view to be populated.
final View rootView = inflater.inflate(R.layout.fragment_one_inbox_survey, container, false);

        // Every new view starts the questionnaire at the first question.
        mQuestionnaireCounter = 0;

final TextView surveyNameTextView = (TextView) rootView.findViewById(R.id.survey_name_label);
        surveyNameTextView.setText(mSurveyInformation.getName().getCurrentLanguageName(getActivity()));

final TextView publishedDateTextView = (TextView) rootView.findViewById(R.id.published_date_text_view);
        publishedDateTextView.setText(DateUtils.getFormattedDate(mSurveyInformation.beginDate, "dd.MM.yyyy"));

final TextView endDateTextView = (TextView) rootView.findViewById(R.id.end_date_text_view);
        endDateTextView.setText(DateUtils.getFormattedDate(mSurveyInformation.endDate, "dd.MM.yyyy"));

final TextView governmentAgenciesNameTextView = (TextView) rootView.findViewById(R.id.government_agencies_name_text_view);
        governmentAgenciesNameTextView.setText(mSurveyInformation.getGovAgency().getName().getCurrentLanguageName(getActivity()));

final TextView categoryNameTextView = (TextView) rootView.findViewById(R.id.category_name_text_view);
        categoryNameTextView.setText(mSurveyInformation.getCategory().getName().getCurrentLanguageName(getActivity()));

// Sized for the first question's answers, so the survey needs at least one question or this index
// throws.
final DialogListenerHandler dialogHandler = new DialogListenerHandler(false, mSurveyInformation.getQuestions()[mQuestionnaireCounter].getAnswers().length);
        mDialogHandler = dialogHandler;

        // The adapter reports checkbox changes to the handler through
        // OneInboxSurveyAnswerInterface.
        mAdapter = new OneInboxSurveyAnswerAdapter(getActivity(), mSurveyInformation.getQuestions()[mQuestionnaireCounter].getAnswers(), dialogHandler);

        // One Inbox questionnaire custom layout dialog.
mQuestionnaireDialog = createCustomMessageDialog(R.layout.message_pop_up_one_inbox_survey_questionnaire);

        // findViewById on the dialog works because createCustomMessageDialog has already set its
        // content view.
        mQuestionTextView = (TextView) mQuestionnaireDialog.findViewById(R.id.question_text_view);
        mQuestionTextView.setText(mSurveyInformation.getQuestions()[mQuestionnaireCounter].getName().getCurrentLanguageName(getActivity()));

        //Set answers list view items
        mAnswerListView = (ListView) mQuestionnaireDialog.findViewById(R.id.answer_list_view);
        mAnswerListView.setAdapter(mAdapter);

ButtonLoginWithLoader nextQuestionButton = (ButtonLoginWithLoader) mQuestionnaireDialog.findViewById(R.id.next_question_button);
        // Next and cancel both go to the handler, which tells them apart by view id.
        nextQuestionButton.setOnClickListener(dialogHandler);

ButtonLoginWithLoader cancelQuestionnaireButton = (ButtonLoginWithLoader) mQuestionnaireDialog.findViewById(R.id.cancel_questionnaire_button);
        cancelQuestionnaireButton.setOnClickListener(dialogHandler);

        //Set positive assessment TextView
        mPositiveAssessmentTextView = (TextView) rootView.findViewById(R.id.positive_assessment_text_view);
        mPositiveAssessmentTextView.setText(Long.toString(mSurveyInformation.likes));

        //Set negative assessment TextView
        mNegativeAssessmentTextView = (TextView) rootView.findViewById(R.id.negative_assessment_text_view);
        mNegativeAssessmentTextView.setText(Long.toString(mSurveyInformation.dislikes));

        //Set survey action button.
        mSurveyActionButton = (ButtonWithLoader)rootView.findViewById(R.id.survey_action_button);
        mSurveyActionButton.setOnClickListener(this);

        //Initialize the comment button.
        mCommentButton = (Button) rootView.findViewById(R.id.comment_button);
        mCommentButton.setOnClickListener(this);

        //Initialize positive/negative assessment buttons custom view container.
        mPositiveAssessmentButton = (LinearLayout) rootView.findViewById(R.id.positive_assessment_button);
        mNegativeAssessmentButton = (LinearLayout) rootView.findViewById(R.id.negative_assessment_button);

		/*
         * Set the action button label and the assessment listeners
		 * according to the survey state.
		 */
        prepareLayout(mSurveyInformation.getStatus(), mSurveyInformation.getActionType());

        // The questionnaire dialog is built here but only shown from the action button.
        return rootView;
    }

    @Override
public void onClick(View view) {

        // Only the action and comment buttons always have this listener; the two assessment
        // layouts get it only from prepareLayout.
        switch(view.getId()) {
            case R.id.survey_action_button:
                // Set the questionnaire counter at 0.
                mQuestionnaireCounter = 0;

                // If is previewed will answer the questions.
                if(mSurveyInformation.getStatus().equals(OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType.PUBLISHED.toString())
                        && mSurveyInformation.getActionType().equals(OneInboxSurveyFragmentActionType.PREVIEWED.toString())) {

                    // Start again from the first question with nothing recorded.
                    mDialogHandler.resetQuestionnaire();
                    // Shown only after the reset, so a cancelled earlier run does not carry over
                    // its position or answers.
                    mQuestionnaireDialog.show();

                    // If is finished will redirect to questionnaire status page.
                } else {
                    // Any other combination, such as FINISHED or a status other than PUBLISHED,
                    // opens the results view.
                    changeFragment(OneInboxSurveyQuestionnaireResultFragment.newInstance(mSurveyInformation));
                }

                break;
            case R.id.comment_button:
                changeFragment(OneInboxSurveyCommentSectionFragment.newInstance(mSurveyInformation));
                break;
            case R.id.positive_assessment_button:
                // Counts come from the survey as loaded; onResponse updates only the text views,
                // not these fields.
                performPositiveAssessment(mSurveyInformation.id, mSurveyInformation.likes, mSurveyInformation.dislikes);
                break;
            case R.id.negative_assessment_button:
                performNegativeAssessment(mSurveyInformation.id, mSurveyInformation.likes, mSurveyInformation.dislikes);
                break;
            default:
                break;
        }
    }

    @Override
public void onErrorResponse(VolleyError error) {

        // The callback can arrive after the fragment has left its activity; then nothing is shown
        // or dismissed.
        if (getActivity() != null) {
            // Handle the error.
            GlobalUtils.handleHttpError(getActivity(), error);

            // Dismiss the dialog.
            mProgressDialog.dismiss();
        }

    }

    @Override
public void onResponse(SurveyAssessmentBuilder response) {

        // Same detachment guard as onErrorResponse; the progress dialog is dismissed whether or
        // not the response was null.
        if (getActivity() != null) {

        	/*
             * Error check to verify if response is null reflecting server
			 * error.
			 */
            if (response == null) {
                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
            } else {
                // Counts returned by the server replace the displayed ones.
                mPositiveAssessmentTextView.setText(Long.toString(response.likes));
                mNegativeAssessmentTextView.setText(Long.toString(response.dislikes));
            }

            // Dismiss the progress dialog.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Progress is shown first so that onResponse or onErrorResponse, both on this fragment, can
     * dismiss it.
     */
    private void performPositiveAssessment(long id, long likes, long dislikes) {

        // Show progress dialog.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        OneInboxData.V2PerformSurveyPositiveAssessment(getActivity(), OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                id, likes, dislikes, this, this);
    }

    /**
     * Mirrors performPositiveAssessment, sending the negative request with the same arguments.
     */
    private void performNegativeAssessment(long id, long likes, long dislikes) {

        // Show progress dialog.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        OneInboxData.V2PerformSurveyNegativeAssessment(getActivity(), OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                id, likes, dislikes, this, this);
    }

/**
 * Sets the action label and the assessment listeners from the status and action type. Example:
 * PUBLISHED with PREVIEWED gives the pass-survey label; PUBLISHED with FINISHED keeps the
 * view-results label; in both, the like and dislike layouts get listeners only if the user has
 * neither liked nor disliked. Any other status leaves them without listeners.
 */
private void prepareLayout(String status, String actionType) {
        //Default action button label.
String label = getString(R.string.title_action_button_view_results_label);

        // If survey is previewed display the answer label.
        if(status.equals(OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType.PUBLISHED.toString())) {
            if(actionType.equals(OneInboxSurveyFragmentActionType.PREVIEWED.toString())) {
                label = getString(R.string.title_action_button_pass_survey_label);
            }

		/*
         * Set on click listener only if the user hasn't already given an
		 * assessment on this survey.
		 */

            if (!(mSurveyInformation.disliked || mSurveyInformation.liked)) {
                // Listeners are only added here, never removed, so a later call from
                // refreshSurveyInfo cannot disable them.
                mPositiveAssessmentButton.setOnClickListener(this);
                mNegativeAssessmentButton.setOnClickListener(this);
            }
        }

        mSurveyActionButton.setText(label);
    }

/**
 * Dialog without a title bar whose content is the given layout, so its views can be looked up
 * right after.
 */
private Dialog createCustomMessageDialog(int layoutId) {
        final Dialog dialogMessage = new Dialog(getActivity());
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(layoutId);
        return dialogMessage;
    }

/**
     * Method to change the current fragment.
     *
     * @param fragment : fragment to be changed.
*/
private void changeFragment(Fragment fragment) {
        // Added to the back stack, so Back returns to this survey screen.
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();

    }

    /**
     * Method which execute HTTP request for reporting one inbox survey results.
     *
     * @param userAnswersIds : list with selected answers on complete questionnaire.
*/
private void saveQuestionnaireResults(final ArrayList<Long> userAnswersIds) {

        // Show Progress dialog.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        // The answer ids, survey id and language type go to the report request; success and
        // failure are handled by the anonymous listeners below.
        OneInboxData.V2PerformSurveyReportResults(getActivity(), userAnswersIds, OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                mSurveyInformation.id, new Response.Listener<SurveyQuestionnaireResponseBuilder>() {
                    @Override
                    public void onResponse(SurveyQuestionnaireResponseBuilder response) {

                        if (getActivity() != null) {
                            // Check the http response.
                            if (response == null || response.getResult().isEmpty()) {
                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());

                                // Dismiss the progress dialog.
                                mProgressDialog.dismiss();

                            } else {
                                // The progress dialog stays up here; refreshSurveyInfo dismisses
                                // it when the reload finishes.
                                refreshSurveyInfo();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null) {
                            // Handle the error.
                            GlobalUtils.handleHttpError(getActivity(), error);

                            // Dismiss the progress dialog
                            mProgressDialog.dismiss();
                        }


                    }
                });

    }

    /**
     * Reloads the full survey information and then shows the questionnaire results.
     */
private void refreshSurveyInfo() {

        // Reloads the survey in FULL_MODE so the results screen gets the updated data.
        OneInboxData.V2GetSurveyDetailedInformation(getActivity(), OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                mSurveyInformation.id, FULL_MODE, new Response.Listener<SurveyDetailedInfo>() {
                    @Override
                    public void onResponse(SurveyDetailedInfo response) {
                        // If detached, it returns without dismissing the progress dialog.
                        if (getActivity() == null) {
                            return;
                        }
                        // Error check to verify if response is null reflecting server error.
                        if (response == null) {
                            // Dismiss the progress dialog.
                            mProgressDialog.dismiss();
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                        } else {
                            //Modify mSurveyInformation object properties.
                            mSurveyInformation = response;
                            // Updates the action label for the new state before navigating away.
                            prepareLayout(response.getStatus(), response.getActionType());
                            mProgressDialog.dismiss();
                            // Results open from the reloaded survey, and Back returns here.
                            changeFragment(OneInboxSurveyQuestionnaireResultFragment.newInstance(mSurveyInformation));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() == null) {
                            return;
                        }

                        // dismiss the progress dialog.
                        mProgressDialog.dismiss();

                        GlobalUtils.handleHttpError(getActivity(), error);

                    }
                });
    }

    /**
     * Custom listener handler created to get de display selected answer item id.
     */
private class DialogListenerHandler implements View.OnClickListener, OneInboxSurveyAnswerAdapter.OneInboxSurveyAnswerInterface {

        /**
         * One flag per answer of the current question, true while its checkbox is checked.
         */
        private boolean mAnswersStateSet[];

        /**
         * True when any flag in mAnswersStateSet is set; a required question cannot be passed
         * while false.
         */
        private boolean mAnswerWasSelected;

        /**
         * Position most recently checked, or a still-checked one after an uncheck; its answer id
         * is the one recorded for the question.
         */
        private int mAnswerSelectedIndex;


        /**
         * The array starts with all flags false for the given answer count.
         */
        public DialogListenerHandler(boolean answerWasSelected, int size) {
            mAnswerWasSelected = answerWasSelected;
            mAnswersStateSet = new boolean[size];
            clearAnswerStateSet(mAnswersStateSet);
        }

    @Override
public void onClick(View view) {

            switch(view.getId()) {
                // Handles both advancing and final submission; exactly one of the two range checks
                // below matches for a given counter.
                case R.id.next_question_button:

				/*
                 * If the current question is required and no answer has
				 * been selected, will display a warning message.
				 */
                    if (mSurveyInformation.getQuestions()[mQuestionnaireCounter].required && !mAnswerWasSelected) {
                        // The break keeps the counter and the selection flag, so the user stays on
                        // the same question.
                        Toast.makeText(getActivity(), getString(R.string.survey_answer_required_warning_message), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Last question: with 3 questions this runs when the counter is 2, and 2 <= 1
                    // below is false, so only this branch runs.
                    if (mQuestionnaireCounter >= (mSurveyInformation.getQuestions().length - 1)) {

                        // Dismiss questionnaire dialog.
                        mQuestionnaireDialog.dismiss();
                        ((ButtonLoginWithLoader)view).setText(R.string.title_next);

                        // Retrieve selected answer id from last question, if one was chosen.
                        if (mAnswerWasSelected) {
                            // The id comes from mAnswerSelectedIndex; for a multiple-answer
                            // question only that one checked answer is recorded.
                            mUserAnswersIds.add(
                                    mSurveyInformation.getQuestions()[mQuestionnaireCounter].getAnswers()[mAnswerSelectedIndex].id
                            );
                        }

                        // The list is posted and then cleared, ready for a new run.
                        saveQuestionnaireResults(mUserAnswersIds);
                        mUserAnswersIds.clear();
                    }

                    // Not the last question: with 3 questions this runs for counters 0 and 1.
                    if (mQuestionnaireCounter <= (mSurveyInformation.getQuestions().length - 2)) {
                        // Register the current selected answer id on this questionnaire, if one was chosen.
                        if (mAnswerWasSelected) {
                            mUserAnswersIds.add(
                                    mSurveyInformation.getQuestions()[mQuestionnaireCounter].getAnswers()[mAnswerSelectedIndex].id
                            );
                        }

                        // Update questionnaire counter.
                        ++mQuestionnaireCounter;

                        // Update each UI component to build a new question of the questionnaire.
                        mQuestionTextView.setText(
                                mSurveyInformation.getQuestions()[mQuestionnaireCounter].getName().getCurrentLanguageName(getActivity()));

                        // New flags sized for the next question, since answer counts can differ
                        // between questions.
                        mAnswersStateSet = new boolean[mSurveyInformation.getQuestions()[mQuestionnaireCounter].getAnswers().length];
                        clearAnswerStateSet(mAnswersStateSet);

                        // A new adapter gives the next question's answers with unchecked boxes and
                        // the same handler as callback.
                        mAdapter = new OneInboxSurveyAnswerAdapter(getActivity(), mSurveyInformation.getQuestions()[mQuestionnaireCounter].getAnswers(), this);

                        mAnswerListView.setAdapter(mAdapter);

                        // Change the next question button label for answer vote one when is the final question.
                        if (mQuestionnaireCounter == (mSurveyInformation.getQuestions().length - 1)) {
                            ((ButtonLoginWithLoader)view).setText(R.string.survey_answer_vote_button);
                        }
                    }

                    // Cleared after both branches so the next question starts with no selection.
                    mAnswerWasSelected = false;
                    break;
                case R.id.cancel_questionnaire_button:
                    // Close dialog.
                    mQuestionnaireDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

    @Override
public void hasUserSelectedAnswer(int position, boolean answerIsSelected) {

            // Recomputes the flag from all states rather than from this one change, so an uncheck
            // keeps it true while another answer is checked.
            mAnswerWasSelected = false;
            mAnswersStateSet[position] = answerIsSelected;

            for(int index = 0; index < mAnswersStateSet.length; ++index) {
                mAnswerWasSelected |= mAnswersStateSet[index];
                // On an uncheck the highest still-checked index wins. Example: states {T, F, T},
                // uncheck 2 gives {T, F, F}, so the index becomes 0. If none is left, the index
                // keeps its old value but mAnswerWasSelected is false.
                if (!answerIsSelected && mAnswersStateSet[index]) {
                    mAnswerSelectedIndex = index;
                }
            }

            // Stored only when the answer was checked; an uncheck falls back to a still-checked answer.
            if (answerIsSelected) {
                mAnswerSelectedIndex = position;
            }
        }

		@Override
public void checkQuestionTypeDisplayed(int position, boolean state) {

            // For single-answer questions, checking one box unchecks the others.
            if(state && !mSurveyInformation.getQuestions()[mQuestionnaireCounter].multipleAnswer) {
                for(int index = 0; index < mAnswerListView.getChildCount(); ++index) {

                    // Child views cover only the visible rows, so child index plus first visible
                    // position gives the adapter position; rows off screen are not touched here.
                    if(index + mAnswerListView.getFirstVisiblePosition() != position) {
                        ((CheckBox)mAnswerListView.getChildAt(index).findViewById(R.id.answer_check_box)).setChecked(false);
                    }
                }
            }
        }

        /**
         * Returns to question 0 with no recorded answers and the Next label.
         */
        private void resetQuestionnaire() {
            mQuestionnaireCounter = 0;
            mUserAnswersIds.clear();
            mAnswerWasSelected = false;
            // A new boolean array is all false, so no clearing is needed.
            mAnswersStateSet = new boolean[mSurveyInformation.getQuestions()[0].getAnswers().length];
            mQuestionTextView.setText(mSurveyInformation.getQuestions()[0].getName().getCurrentLanguageName(getActivity()));
            mAdapter = new OneInboxSurveyAnswerAdapter(getActivity(), mSurveyInformation.getQuestions()[0].getAnswers(), this);
            mAnswerListView.setAdapter(mAdapter);
            ((ButtonLoginWithLoader) mQuestionnaireDialog.findViewById(R.id.next_question_button)).setText(R.string.title_next);
        }

        private void clearAnswerStateSet(boolean[] stateSet) {

            // Sets every flag to false.
            for(int index = 0; index < stateSet.length; ++index) {
                stateSet[index] = false;
            }
        }
    }
}
