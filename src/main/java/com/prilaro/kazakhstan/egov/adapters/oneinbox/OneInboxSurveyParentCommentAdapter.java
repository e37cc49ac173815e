/*
 * Feeds a list with one row per top-level survey comment, showing its author, its date as
 * dd.MM.yyyy and its content, followed by a table of its reply comments. Rows are recycled through
 * a holder kept in the view's tag, so getView empties the reply table and inflates it again on
 * every bind. The add-reply button is hidden on every row when add mode is disabled at
 * construction; otherwise a tap passes the parent comment's id to the callback given to the
 * constructor.
 */
package com.prilaro.kazakhstan.egov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyCommentListBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyCommentListBuilder.SurveyCommentInfo;
import com.prilaro.kazakhstan.egov.utils.DateUtils;

public class OneInboxSurveyParentCommentAdapter extends BaseAdapter
{
	private Context mContext = null;
	/**
	 * Held by reference; a null array simply yields zero rows.
	 */
	private SurveyCommentInfo[ ] mCommentsList;
	/**
	 * Not null-checked; a null callback would only fail when an add-reply button is tapped.
	 */
	private CommentAdderClickListenerInterface mCallback ;
	private boolean mAddModeDisabled ;
	
	/**
	 * Implemented by the host to receive the id of the comment whose add-reply button was tapped.
	 */
	public interface CommentAdderClickListenerInterface
	{
		public void displayMessageBoxToAddComment ( long parent_comment_id ) ;
	}
	
	
	public OneInboxSurveyParentCommentAdapter(Context context, SurveyCommentInfo[ ] commentsList , boolean addModeDisabled , CommentAdderClickListenerInterface callback ) 
	{
		mContext = context ;
		mCommentsList = commentsList ;
		mCallback = callback ;
		mAddModeDisabled = addModeDisabled ;
	}

	@Override
	public int getCount()
	{
		return ( mCommentsList == null) ? 0 : mCommentsList.length ;
	}

	@Override
	public SurveyCommentInfo getItem(int position)
	{
		// No bounds check; this relies on the list asking only for positions below getCount.
		return mCommentsList[ position ] ;
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0 ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SurveyCommentInfo surveyCommentData = getItem ( position ) ;
		SurveyCommentInfoHolder holder = null ;
		
		if ( convertView == null )
		{
			holder = new SurveyCommentInfoHolder() ;
			
			// Inflated against the parent for layout parameters but not attached, because the list
			// adds the row itself.
			convertView = LayoutInflater.from( mContext ).inflate ( R.layout.row_one_inbox_survey_parent_comment_item, parent, false ) ;
			
			holder.mCommentWriterTextView = (TextView) convertView.findViewById( R.id.comment_writer_text_view );
			holder.mDateTextView = (TextView) convertView.findViewById ( R.id.date_text_view ) ;
			holder.mCommentContentTextView = (TextView) convertView.findViewById( R.id.comment_content_text_view ) ;
			holder.mChildCommentTableLayout = (TableLayout) convertView.findViewById( R.id.child_comment_table_layout );
			holder.mAddChildCommentButton = (Button) convertView.findViewById( R.id.add_child_comment_button );
			
			convertView.setTag ( holder );
		}
		else
		{
			// The tag is set only in the branch above, so a recycled view must come from this
			// adapter.
			holder = (SurveyCommentInfoHolder) convertView.getTag() ;
		}
		
		// Fallback To empty comment
		if (surveyCommentData  == null)
		{
			// A null entry is swapped for a default SurveyCommentInfo, because the calls below
			// dereference it without checks.
			surveyCommentData = (new SurveyCommentListBuilder()).new SurveyCommentInfo();
		}
		
		holder.mCommentWriterTextView.setText( surveyCommentData.getFullName() );
		holder.mDateTextView.setText ( DateUtils.getFormattedDate( surveyCommentData.createdDate , "dd.MM.yyyy" ) ) ;
		holder.mCommentContentTextView.setText( surveyCommentData.getContent ( ));
		
		// A recycled row still holds the previous comment's replies; without this they would pile
		// up under the new comment.
		if ( holder.mChildCommentTableLayout.getChildCount() != 0 )
		{
			holder.mChildCommentTableLayout.removeAllViews() ;
		}
		// getComments() must not return null; replies appear in array order, so a comment with
		// three replies gets three TableRows.
		for (int commentCount = 0 ; commentCount < surveyCommentData.getComments().length ;  commentCount++)
        {
			// Inflated without a parent, so the layout's root layout parameters are dropped and
			// the table applies its defaults on addView.
			TableRow childRow = (TableRow) LayoutInflater.from( mContext ).inflate( R.layout.row_one_inbox_survey_child_comment_item, null ) ;
			
			TextView commentWriterTextView = (TextView) childRow.findViewById( R.id.comment_writer_text_view );
			TextView dateTextView = (TextView) childRow.findViewById ( R.id.date_text_view ) ;
			TextView commentContentTextView = (TextView) childRow.findViewById( R.id.comment_content_text_view ) ;
			
			commentWriterTextView.setText ( surveyCommentData.getComments()[commentCount].getFullName() );
			dateTextView.setText ( DateUtils.getFormattedDate( surveyCommentData.getComments()[commentCount].createdDate  , "dd.MM.yyyy" ) );
			commentContentTextView.setText ( surveyCommentData.getComments()[commentCount].getContent() );
			
			holder.mChildCommentTableLayout.addView( childRow ) ;
        }
		holder.mAddChildCommentButton.setVisibility( (mAddModeDisabled)? View.GONE : View.VISIBLE );
		
		// The final copy lets the listener capture this row's id; re-binding a recycled row
		// replaces the listener, so a tap reports the comment shown now.
		final long id = surveyCommentData.id ;
		holder.mAddChildCommentButton.setOnClickListener( new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				mCallback.displayMessageBoxToAddComment( id ) ;
				
			}
		});
		
		return convertView ;
	}
	
	 /**
	  * Caches one row's subviews so each bind skips findViewById; as a non-static inner class each
	  * holder also references the adapter.
	  */
	 private class SurveyCommentInfoHolder 
	 {
		 
		 public TextView mCommentWriterTextView ;
		 public TextView mDateTextView ;
		 public TextView mCommentContentTextView ;
		 public TableLayout mChildCommentTableLayout ;
		 public Button mAddChildCommentButton ;
		 
	 }

}
