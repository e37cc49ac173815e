/*
 * Shows survey answers as checkbox rows and reports each tick or untick to a callback, identified
 * by the answer's position. A null answer array gives an empty list, and a null entry is shown
 * through a freshly built default answer. Each bind replaces the checkbox listener with one tied
 * to the row's current position.
 */
package com.prilaro.kazakhstan.egov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder;

public class OneInboxSurveyAnswerAdapter extends BaseAdapter{
    private Context mContext;
    private SurveyListBuilder.SurveyQuestionAnswersInfo[] mAnswerList;
    private OneInboxSurveyAnswerInterface mCallback;

    public OneInboxSurveyAnswerAdapter(Context context, SurveyListBuilder.SurveyQuestionAnswersInfo[] answer_list, OneInboxSurveyAnswerInterface callback){
        mContext = context;
        mAnswerList = answer_list;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // A null array counts as zero answers, so getView is never asked for a row.
        return mAnswerList==null?0:mAnswerList.length;
    }

    @Override
    public SurveyListBuilder.SurveyQuestionAnswersInfo getItem(int pos) {
        return mAnswerList[pos];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class SurveyQuestionAnswersInfoHolder
    {
        public CheckBox mAnswerCheckbox;
        public TextView mAnswerTextView;
        /**
         * -1 matches no real position, so the first bind of a freshly inflated row always takes
         * the reset branch.
         */
        public int mPosition = -1;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        SurveyListBuilder.SurveyQuestionAnswersInfo answerInfo = getItem(pos);
        final SurveyQuestionAnswersInfoHolder answerHolder;

        if(convertView == null){
            answerHolder = new SurveyQuestionAnswersInfoHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_message_pop_up_one_inbox_survey_questionnaire, parent, false);

            answerHolder.mAnswerCheckbox = (CheckBox)convertView.findViewById(R.id.answer_check_box);
            answerHolder.mAnswerTextView = (TextView) convertView.findViewById(R.id.answer_text_view);

            convertView.setTag(answerHolder);
        }else{
            answerHolder = (SurveyQuestionAnswersInfoHolder)convertView.getTag();
        }

        // A null entry is replaced by a default answer built through a new SurveyListBuilder,
        // since the inner class needs an enclosing instance. The row text then comes from that
        // default's name.
        if(answerInfo == null){
            answerInfo = (new SurveyListBuilder()).new SurveyQuestionAnswersInfo();
        }

        // A row reused for another position shows the answer unchecked, so an answer scrolled away
        // whose row was reused loses its tick. That reset is reported by the old listener under the
        // position the row showed before, never under this one. A row bound again to the position
        // it already shows keeps its tick.
        if (answerHolder.mPosition != pos) {
            answerHolder.mAnswerCheckbox.setChecked(false);
        }
        answerHolder.mPosition = pos;
        final int childPosition = pos;
        // Replaces the listener from the previous bind. The captured childPosition makes later
        // toggles report this row's current answer, calling hasUserSelectedAnswer before
        // checkQuestionTypeDisplayed.
        answerHolder.mAnswerCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCallback.hasUserSelectedAnswer(childPosition, isChecked);
                mCallback.checkQuestionTypeDisplayed(childPosition, isChecked);

            }
        });
        answerHolder.mAnswerTextView.setText(answerInfo.getName().getCurrentLanguageName(mContext));

        return convertView;
    }


    /**
     * Both methods receive the answer's position in the array and its new checked state, in the
     * order listed, on every checkbox change, whether made by the user or by code.
     */
    public interface OneInboxSurveyAnswerInterface{
        void hasUserSelectedAnswer(int answerPos,boolean hasSelected);
        void checkQuestionTypeDisplayed(int answerPos, boolean hasSelected);
    }
}
