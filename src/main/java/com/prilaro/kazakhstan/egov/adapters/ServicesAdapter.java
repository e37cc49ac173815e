/*
 * Lists the services of one subcategory, one service type at a time. Implemented services are
 * sorted to the top and marked with a green icon. The constructor looks up the subcategory through
 * the ServiceListManager singleton and loads its payment services. The Filter from getFilter later
 * swaps in payment, service or help entries according to the constraint. setServices copies and
 * sorts each new list, and getView reads from that list.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager.ServiceType;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServicesAdapter extends BaseAdapter implements Filterable {
	/**
	 * Constraint strings understood by getFilter; any value other than the service and payment
	 * ones loads help entries.
	 */
	public static final String FILTER_SERVICE = "service";
	public static final String FILTER_INFORMATION = "help";
	public static final String FILTER_PAYMENT = "payment";

	private Context mContext;
	private int mGroupId;
	private int mSubGroupId;
	private List<CatalogService> mServices;
	/**
	 * Looked up once in the constructor and reused by every filter switch.
	 */
	private CatalogSubCategory section;
	private ViewHolder viewHolder;

	public ServicesAdapter(Context context, int groupId, int subGroupId) {
		mContext = context;
		mGroupId = groupId;
		mSubGroupId = subGroupId;
		section = ServiceListManager.getInstance(mContext).getServiceGroupById(mGroupId).getSectionById(mSubGroupId);
		// Payment services are shown until a filter picks another type.
		setServices(section.getServicesByType(ServiceType.PAYMENT));
	}

	@Override
	public int getCount() {
		return mServices == null ? 0 : mServices.size();
	}

	@Override
	public CatalogService getItem(int position) {
		return mServices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes when the list is reloaded or re-sorted.
		return position;
	}

	@Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_service, parent, false);

			viewHolder.serviceName = (TextView) convertView.findViewById(R.id.grid_name);
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

		CatalogService service = mServices.get(position);

		boolean isAppServiceImplemented = UrlEnum.isServiceImplemented(service.getId());
		boolean isPrefixServiceImplemented = ServicePrefixEnum.isAccepted(service.getId());
		String serviceName = service.getName().toString();


		// For the icon, a service counts as implemented only when both enums accept its id. For
		// example, an id known to UrlEnum but rejected by ServicePrefixEnum keeps the group icon.
		boolean isServiceImplemented = isAppServiceImplemented && isPrefixServiceImplemented;

		// The default icon is the parent group's list circle; the green circle replaces it for
		// implemented services.
		int serviceImageResID = ServiceListManager.getInstance(mContext).getServiceGroupById(mGroupId).getListCircleIcon(mContext);
        if(isServiceImplemented) {
            serviceImageResID = R.drawable.green_circle;
        }

        viewHolder.serviceName.setText(serviceName);
        viewHolder.itemImage.setImageResource(serviceImageResID);

        if (!service.isEnabled()) {
        }

		return convertView;
	}

	private void setServices(List<CatalogService> services) {
		// Copies the list so that sorting never reorders the section's own list.
		mServices = new ArrayList<CatalogService>(services);

        // Implemented services first, each part ordered by getOrder()
        Collections.sort(mServices, new Comparator<CatalogService>() {
            @Override
            public int compare(CatalogService lhs, CatalogService rhs) {
                // The sort uses ServicePrefixEnum.isServiceImplemented, which is a separate check
                // from the two used for the icon in getView.
                boolean lhsImplemented = ServicePrefixEnum.isServiceImplemented(lhs.getId());
                boolean rhsImplemented = ServicePrefixEnum.isServiceImplemented(rhs.getId());
                if(lhsImplemented && rhsImplemented) {
                    return lhs.getOrder() > rhs.getOrder() ? 1 : (lhs.getOrder() < rhs.getOrder() ? -1 : 0);
                } else if(lhsImplemented) {
                    // For example, implemented A with order 9 against unimplemented B with order 1
                    // gives -1, so A comes first despite its larger order.
                    return -1;

                } else if (rhsImplemented) {
                    return 1;
                } else {
                    // Two unimplemented services compare equal, so the stable sort keeps them in
                    // the section's order.
                    return 0;
                }
            }
        });
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// publishResults runs on the UI thread, so the list is replaced and redrawn there.
				// The constraint is compared with equals against the String constants.
				if (constraint.equals(FILTER_PAYMENT))
					setServices(section.getServicesByType(ServiceType.PAYMENT));
				else if (constraint.equals(FILTER_SERVICE))
					setServices(section.getServicesByType(ServiceType.SERVICE));
				else
					setServices(section.getServicesByType(ServiceType.HELP));
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// No background work is done here; the whole choice happens in publishResults,
				// from the constraint alone.
				return null;
			}
		};
	}

    private static class ViewHolder {
        ImageView itemImage;
        TextView serviceName;
    }
}
