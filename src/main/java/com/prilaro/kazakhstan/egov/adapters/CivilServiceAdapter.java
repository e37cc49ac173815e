/*
 * Binds each GovEmployee into a row_government_employee_item row showing the organization,
 * position with division, category, location, total and civil-service experience, and start date.
 * Item storage, mContext and getContext come from BaseListAdapter, and row views are cached in a
 * ViewHolder kept in each view's tag.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.GovEmployee;
import com.prilaro.kazakhstan.egov.utils.DateUtils;

public class CivilServiceAdapter extends BaseListAdapter<GovEmployee> {

    public CivilServiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GovEmployee item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so layout parameters from the row's root element are not
            // applied; the ListView attaches the row after getView returns.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_government_employee_item, null);
            holder = new ViewHolder();
            holder.jobOrg = (TextView) convertView.findViewById(R.id.government_employee_job_org);
            holder.jobTitle = (TextView) convertView.findViewById(R.id.government_employee_job_title);
            holder.positionCategory = (TextView) convertView.findViewById(R.id.government_employee_category_position);
            holder.organizationLocation = (TextView) convertView.findViewById(R.id.government_employee_job_location);
            holder.experienceTotal = (TextView) convertView.findViewById(R.id.government_employee_total_work_experience);
            holder.experienceCivilService = (TextView) convertView.findViewById(R.id.government_employee_experience_of_government_employee);
            holder.dateBeginning = (TextView) convertView.findViewById(R.id.government_employee_date_beginning);

            holder.layoutJobOrg = convertView.findViewById(R.id.government_employee_layout_job_org);
            holder.layoutJobTitle = convertView.findViewById(R.id.government_employee_layout_job_title);
            holder.layoutPositionCategory = convertView.findViewById(R.id.government_employee_layout_category_position);
            holder.layoutOrganizationLocation = convertView.findViewById(R.id.government_employee_layout_job_location);
            holder.layoutExperienceTotal = convertView.findViewById(R.id.government_employee_layout_total_work_experience);
            holder.layoutExperienceCivilService = convertView.findViewById(R.id.government_employee_layout_experience_government_employee);
            holder.layoutDateBeginning = convertView.findViewById(R.id.government_employee_layout_date_beginning);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its holder. Every value view is rewritten below, so no text
            // from the previous employee remains.
            holder = (ViewHolder) convertView.getTag();
        }

        // Each field is converted with toString, so all of them must be non-null.
        holder.jobOrg.setText(item.jobOrg.toString());
        // Shown as "position, division".
        holder.jobTitle.setText(String.format("%s, %s", item.jobPosition.toString(), item.jobDivision.toString()));
        holder.positionCategory.setText(item.categoryName.toString());
        holder.organizationLocation.setText(item.jobLocation.toString());

        // Each count is followed by its short unit string. For example, 3 years, 2 months and 15
        // days give 3 and year_short, a space, 2 and month_short, a space, then 15 and day_short.
        holder.experienceTotal.setText(String.format(
                "%s%s %s%s %s%s",
                item.totalExpInYear, getContext().getString(R.string.year_short),
                item.totalExpInMonth, getContext().getString(R.string.month_short),
                item.totalExpInDay, getContext().getString(R.string.day_short)
        ));
        holder.experienceCivilService.setText(String.format(
                "%s%s %s%s %s%s",
                item.stateExpInYear, getContext().getString(R.string.year_short),
                item.stateExpInMonth, getContext().getString(R.string.month_short),
                item.stateExpInDay, getContext().getString(R.string.day_short)
        ));

        // jobBeginDate is a boxed number passed to DateUtils as a long and shown as dd.MM.yyyy; it
        // must be non-null.
        holder.dateBeginning.setText(DateUtils.getFormattedDate(item.jobBeginDate.longValue(), "dd.MM.yyyy"));
        return convertView;

    }

    /**
     * Holds the value views rewritten on each bind and the layout container views found at
     * inflation.
     */
    class ViewHolder {

        TextView jobOrg;
        TextView jobTitle;
        TextView positionCategory;
        TextView organizationLocation;
        TextView experienceTotal;
        TextView experienceCivilService;
        TextView dateBeginning;

        View layoutJobOrg;
        View layoutJobTitle;
        View layoutPositionCategory;
        View layoutOrganizationLocation;
        View layoutExperienceTotal;
        View layoutExperienceCivilService;
        View layoutDateBeginning;

    }
}
