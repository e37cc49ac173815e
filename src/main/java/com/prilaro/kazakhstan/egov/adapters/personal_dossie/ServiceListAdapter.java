/*
 * Shows recommendation groups, each row holding the group's message in the current language above
 * a table of its services with their usage counts. Tapping a service row opens that service. If
 * ServiceListManager holds no service with that code, the catalog is loaded first and opening
 * continues in the load callback. openService then starts the service's activity when the code is
 * found, and otherwise shows an info dialog for the code. Rows are recycled through a holder, and
 * the service table is rebuilt on each bind.
 */
package com.prilaro.kazakhstan.egov.adapters.personal_dossie;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.ServiceInfoDialogFragment;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.tbt.RecommenderList;
import com.prilaro.kazakhstan.egov.model.tbt.ServiceList;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

public class ServiceListAdapter extends BaseAdapter
{

    private Context mContext;
    /**
     * A null response becomes an empty array in the constructor, so getCount and getItem need no
     * null checks.
     */
    private RecommenderList[] mSections;
    /**
     * Used for strings, starting activities, the fragment manager and ServiceListManager lookups.
     */
    private FragmentActivity mActivity;

    public ServiceListAdapter(Context context, FragmentActivity activity, RecommenderList[] response)
    {
        mContext = context;
        mSections = (response == null) ?  new RecommenderList[0] : response;
		mActivity = activity;
    }

    @Override
    public int getCount()
    {
        return mSections.length;
    }

    @Override
    public RecommenderList getItem(int position)
    {
        return mSections[position];
    }

    @Override
    public long getItemId(int position)
    {
        // Unlike the other adapters here, the id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        final RecommenderList section = getItem(position);
        ViewHolder viewHolder;
        if(v == null)
        {
        	v = LayoutInflater.from(mContext).inflate(R.layout.row_tbt_section, parent, false);
        	viewHolder = new ViewHolder();
        	viewHolder.mServiceName =  (TextView)v.findViewById(R.id.service_name);
        	viewHolder.mServiceListTableLayout = (TableLayout) v.findViewById( R.id.service_list_table_layout ) ;
        	v.setTag(viewHolder);
        }
        else{
        	viewHolder = (ViewHolder)v.getTag();
        }
        // Leaves the group row with no click handler, so only the service rows below respond to
        // taps.
        v.setOnClickListener(null);
        
        // Concatenating with an empty string turns the localized message into a String for
        // setText.
        viewHolder.mServiceName.setText("" + section.message.getCurrentLanguageName(mContext));
		// Drops the service rows left from the group this recycled view showed before.
		if ( viewHolder.mServiceListTableLayout.getChildCount() != 0 )
        {
			viewHolder.mServiceListTableLayout.removeAllViews() ;
        }
		// serviceList must be non-null; services keep array order.
		for (int serviceCount = 0 ; serviceCount < section.serviceList.length ;  serviceCount++)
        {
            final ServiceList child = section.serviceList[serviceCount];
            // Inflated without a parent, so the table applies default layout parameters when the
            // row is added.
            TableRow childRow = (TableRow) LayoutInflater.from( mContext ).inflate( R.layout.row_tbt_service_item, null ) ;

            TextView serviceCodeTextView = (TextView) childRow.findViewById( R.id.service_code_text_view ) ;
            TextView serviceUsageCountTextView = (TextView) childRow.findViewById( R.id.service_usage_text_view );

            serviceCodeTextView.setText(child.name.toString()) ;
            // Built as the before text, a space, the count, a space and the after text; a count of
            // 7 gives "<before> 7 <after>".
            serviceUsageCountTextView.setText(mActivity.getString(R.string.tbt_before_usage) + " " + Long.toString( child.usageCount ) + " " + mActivity.getString(R.string.tbt_after_usage) );

            viewHolder.mServiceListTableLayout.addView( childRow ) ;

            // The final child lets each row's listener keep its own service code.
            childRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

					if(ServiceListManager.getInstance(mActivity).getServiceById(child.code) == null) {
						// openService looks the code up again after loading, so if the service is
						// still absent the dialog path is taken.
						ServiceListManager.loadServices(mActivity, 1, new ServiceListManager.LoadServicesInterface() {
							@Override
							public void onResult() {
								openService(child.code);
							}
						});
					} else {
						openService(child.code);
					}
                }
            });
        }
        return v;
    }

	/**
	 * Resolves the code against the catalog held by ServiceListManager, opening the service screen
	 * by its id when found and falling back to the info dialog keyed by the code.
	 */
	private void openService(String code) {
		CatalogService service = ServiceListManager.getInstance(mActivity).getServiceById(code);
		if(service != null) {
			mActivity.startActivity(ServiceListManager.getServiceIntentInternal(mActivity, service.getId()));
		} else {
			ServiceInfoDialogFragment.start(mActivity.getSupportFragmentManager(), code, false);
		}
	}

    private class ViewHolder
    {
        public TableLayout mServiceListTableLayout;
        public TextView mServiceUsage;
        public TextView mServiceName;
    }
}
