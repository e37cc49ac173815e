/*
 * Lists the surveys of a SurveyListBuilder, one row per survey name in the current language, with
 * previewed surveys in bold. Tapping a row passes that survey's id to the callback. The adapter
 * stores a current page number, taken from the builder at construction and changed by the caller
 * through setCurrentPage; addItems appends further surveys to the builder's own list and refreshes
 * the list. getTotalNumberOfSurveys returns the builder's surveyCount, which does not depend on
 * how many rows are loaded.
 */
package com.prilaro.kazakhstan.egov.adapters.oneinbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.oneinbox.OneInboxSurveyFragment;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder.SurveyDetailedInfo;

import java.util.ArrayList;

public class OneInboxSurveySectionAdapter  extends BaseAdapter 
{
	private Context mContext ;
	/**
	 * Shared with the caller; addItems changes its survey list in place.
	 */
	private SurveyListBuilder mSurveySectionData ;
	private SurveyClickListenerInterface mCallback ;
	/**
	 * Only stored and returned here; nothing in this adapter reads it to load data.
	 */
	private long mCurrentPage ;

	public interface SurveyClickListenerInterface 
	{
		public void displaySurveyDetailedInformation ( long surveyID ) ;
	}
	
	public OneInboxSurveySectionAdapter ( Context context , SurveyListBuilder sectionData , SurveyClickListenerInterface callback  )
	{
		mSurveySectionData = sectionData ;
		mContext = context ;
		mCallback = callback ;
		// sectionData must be non-null, since its page is read right away.
		mCurrentPage = sectionData.page; 
	}
	
	public void setCurrentPage ( long pageNumber )
	{
		mCurrentPage = pageNumber ;
	}
	
	public long getTotalNumberOfSurveys ( )
	{
		return mSurveySectionData.surveyCount ;
	}
	
	public long getCurrentPage ( )
	{
		return mCurrentPage ;
	}
	
	@Override
	public int getCount() 
	{
		// A null survey list counts as zero rows.
		return (mSurveySectionData.getSurveys() == null) ? 0 : mSurveySectionData.getSurveys().size() ;
	}

	@Override
	public SurveyDetailedInfo getItem(int position)
	{
		// No bounds check on the list.
		return mSurveySectionData.getSurveys().get ( position ) ;
	}

	@Override
	public long getItemId(int position)
	{
		return 0 ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SurveyDetailedInfo surveyDetailedData = getItem ( position ) ;
		SurveyListInfoViewHolder holder = null ;
		
		if ( convertView == null )
		{
			holder = new SurveyListInfoViewHolder();
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.row_one_inbox_survey_item, parent, false );
			
			holder.mSurveyNameTextView = ( TextView ) convertView.findViewById( R.id.survey_name_textview );
			convertView.setTag( holder );
		}
		else
		{
			holder = ( SurveyListInfoViewHolder ) convertView.getTag();
		}
		
		// Fallback To empty survey 
		if (surveyDetailedData  == null)
		{
			surveyDetailedData = (new SurveyListBuilder()).new SurveyDetailedInfo();
		}

		// Copied into a final local so the listener, replaced on every bind, reports the survey
		// this row shows now and not one from an earlier use of the recycled view.
		final long id = surveyDetailedData.id ;
		convertView.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				mCallback.displaySurveyDetailedInformation( id ) ;
			}
		});
		
		holder.mSurveyNameTextView.setText ( surveyDetailedData.getName().getCurrentLanguageName( mContext ) ) ;
		// Previewed surveys are shown in bold
		if ( surveyDetailedData.getActionType().equals( OneInboxSurveyFragment.OneInboxSurveyFragmentActionType.PREVIEWED.toString() ) ) 
		{
			holder.mSurveyNameTextView.setTypeface( holder.mSurveyNameTextView.getTypeface(), Typeface.BOLD );
		}
		else
		{
			// Regular rows must reset the style explicitly, or a recycled row that was bold would
			// stay bold.
			holder.mSurveyNameTextView.setTypeface( Typeface.create( holder.mSurveyNameTextView.getTypeface(), Typeface.NORMAL ) );
		}
		
		return convertView ;
		
	}
	
	public void addItems ( final ArrayList<SurveyDetailedInfo> items )
	{
		// getSurveys() must be non-null here, unlike in getCount; notifyDataSetChanged then lets
		// the list pick up the larger count.
		mSurveySectionData.getSurveys().addAll( items );
        notifyDataSetChanged();
	}
	
	 /**
	  * Caches the name view of an inflated row so binds skip findViewById.
	  */
	 private class SurveyListInfoViewHolder 
	 {
		 public TextView mSurveyNameTextView ;
	 }


}
