/*
 * Shows survey results as one row per question: a numbered label in the current language, followed
 * by a table with one line per answer and its vote count. Rows are recycled through a holder
 * stored as the view's tag, and each bind empties the answer table and rebuilds it from the
 * question's answers. The question array is held by reference, and a null array shows no rows.
 */
package com.prilaro.kazakhstan.egov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder.SurveyQuestionsInfo;

public class OneInboxSurveyQuestionnaireResultAdapter extends BaseAdapter 
{
	private SurveyQuestionsInfo[ ] mQuestionsList ;
	private Context mContext ;
	
	public OneInboxSurveyQuestionnaireResultAdapter(Context context , SurveyQuestionsInfo[ ] surveyQuestionsInfo)
	{
		mContext = context ;
		mQuestionsList = surveyQuestionsInfo ;
		
	}
	
	@Override
	public int getCount() 
	{
		return  (mQuestionsList == null) ? 0 :  mQuestionsList.length ;
	}

	@Override
	public SurveyQuestionsInfo getItem(int position)
	{
		// No bounds check; positions are expected to stay below getCount.
		return mQuestionsList[position] ;
	}

	@Override
	public long getItemId(int position)
	{
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		SurveyQuestionsInfo surveyQuestionsData = getItem ( position ) ;
		SurveyQuestionsInfoHolder holder = null ;
		
		if ( convertView == null )
		{
			holder = new SurveyQuestionsInfoHolder();
			// Uses the parent only for layout parameters; the list attaches the row itself.
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.row_one_inbox_survey_question_item, parent, false ) ;
			
			holder.mQuestionTextView = (TextView) convertView.findViewById( R.id.question_text_view );
			holder.mAnswerTableLayout = (TableLayout) convertView.findViewById ( R.id.answer_table_layout ) ;
			
			convertView.setTag ( holder );
			
		}
		else
		{
			holder = (SurveyQuestionsInfoHolder) convertView.getTag() ;
		}
		
		// Fallback To empty question
		if ( surveyQuestionsData  == null)
		{
			// A null entry becomes a default SurveyQuestionsInfo, since getName() and getAnswers()
			// are called below without null checks.
			surveyQuestionsData = (new SurveyListBuilder()).new SurveyQuestionsInfo();
		}
		// The label gets the list position plus one, so questions are numbered from one.
		final String question = String.format(mContext.getString( R.string.survey_question_id_label), position + 1 , surveyQuestionsData.getName().getCurrentLanguageName( mContext ) ) ;
		holder.mQuestionTextView.setText( question );
		
		// Removes the answers of whatever question this recycled row showed before, so they don't
		// accumulate.
		if ( holder.mAnswerTableLayout.getChildCount() != 0 )
		{
			holder.mAnswerTableLayout.removeAllViews() ;
		}
		
		// Answers keep their array order; a question with four answers produces four table rows.
		for ( int answerNumber = 0 ; answerNumber < surveyQuestionsData.getAnswers().length ; answerNumber++)
		{
			// Inflated without a parent, so the table supplies default layout parameters when the
			// row is added.
			final TableRow childRow = (TableRow) LayoutInflater.from ( mContext ).inflate ( R.layout.row_one_inbox_survey_answer_item , null ) ;
			
			final TextView answerTextView = (TextView) childRow.findViewById( R.id.answer_text_view );
			final TextView votesNumberTextView = (TextView) childRow.findViewById( R.id.votes_number_text_view );
			
			answerTextView.setText( surveyQuestionsData.getAnswers()[answerNumber].getName().getCurrentLanguageName( mContext ) ) ;
			// The count is written as plain digits through Long.toString, so 1500 shows as "1500"
			// with no grouping.
			votesNumberTextView.setText( Long.toString( surveyQuestionsData.getAnswers()[answerNumber].resultCount ));
			
			holder.mAnswerTableLayout.addView( childRow ) ;
			
		}
		
		return convertView ;
	}
	
	 /**
	  * Caches the question label and answer table of an inflated row between binds.
	  */
	 private class SurveyQuestionsInfoHolder 
	 {
		 
		 public TextView mQuestionTextView ;
		 public TableLayout mAnswerTableLayout ;
		 
	 }

}
