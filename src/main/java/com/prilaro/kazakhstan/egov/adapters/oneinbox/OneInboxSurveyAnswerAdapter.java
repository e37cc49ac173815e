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

/**
 * Shows survey answers as checkboxes. Check changes are reported to the callback with the row
 * position, and no checked state is stored here.
 */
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
        // A null answer array counts as an empty list.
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
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        SurveyListBuilder.SurveyQuestionAnswersInfo answerInfo = getItem(pos);
        final SurveyQuestionAnswersInfoHolder answerHolder;

        // The holder is kept in the view tag so recycled rows skip the findViewById lookups.
        if(convertView == null){
            answerHolder = new SurveyQuestionAnswersInfoHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_message_pop_up_one_inbox_survey_questionnaire, parent, false);

            answerHolder.mAnswerCheckbox = (CheckBox)convertView.findViewById(R.id.answer_check_box);
            answerHolder.mAnswerTextView = (TextView) convertView.findViewById(R.id.answer_text_view);

            convertView.setTag(answerHolder);
        }else{
            answerHolder = (SurveyQuestionAnswersInfoHolder)convertView.getTag();
        }

        // A null entry is replaced by a fresh instance so the text binding below still has an
        // object to call.
        if(answerInfo == null){
            answerInfo = (new SurveyListBuilder()).new SurveyQuestionAnswersInfo();
        }

        // Every bind shows the answer unchecked, so a row scrolled away and back loses its tick.
        // The reset comes before the new listener is attached, so it is never reported under this
        // row's position.
        answerHolder.mAnswerCheckbox.setChecked(false);
        final int childPosition = pos;
        answerHolder.mAnswerCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection callback runs first, then the question-type check, for every check
                // and uncheck.
                mCallback.hasUserSelectedAnswer(childPosition, isChecked);
                mCallback.checkQuestionTypeDisplayed(childPosition, isChecked);

            }
        });
        answerHolder.mAnswerTextView.setText(answerInfo.getName().getCurrentLanguageName(mContext));

        return convertView;
    }


    public interface OneInboxSurveyAnswerInterface{
        void hasUserSelectedAnswer(int answerPos,boolean hasSelected);
        void checkQuestionTypeDisplayed(int answerPos, boolean hasSelected);
    }
}
