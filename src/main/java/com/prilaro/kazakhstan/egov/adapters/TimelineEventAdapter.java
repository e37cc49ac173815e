/*
 * Renders a mixed list of timeline events, each a BaseInfoType subclass, into one shared row
 * layout with an icon, a title, up to three detail lines, an optional photo and a date. Items and
 * context come from the BaseListAdapter base class. getView first resets every holder view to a
 * neutral state, then switches on the event's type, casts the item to the matching subclass and
 * fills only the views that type uses. Detail lines are built by combine as label: value, and
 * dates go through getDate. Each type constant must arrive on its matching subclass, or the cast
 * in its case fails.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.timeline.BaseInfoType;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserAccomodationQueue;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserChildren;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserClinic;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserDocument;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserDriverLicense;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserIndividualEntrepreneur;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserInfo;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserMBCCreated;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserMarriage;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserPPCreated;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserPepCreated;
import com.prilaro.kazakhstan.egov.model.timeline.TypeUserTechInspection;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.LinkedList;
import java.util.List;

public class TimelineEventAdapter extends BaseListAdapter<BaseInfoType> {

    public TimelineEventAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseInfoType timelineEvent = getItem(position);
        ViewHolder holder;
        // A new row inflates the layout and caches its seven views in a holder stored in the tag,
        // so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_timeline_event, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.event_icon);
            holder.title = (TextView) convertView.findViewById(R.id.event_title_text_view);
            holder.field = (TextView) convertView.findViewById(R.id.event_field_text_view);
            holder.fieldSecondary = (TextView) convertView.findViewById(R.id.event_field_secondary_text_view);
            holder.fieldTertiary = (TextView) convertView.findViewById(R.id.event_field_tertiary_text_view);
            holder.image = (ImageView) convertView.findViewById(R.id.event_image);
            holder.date = (TextView) convertView.findViewById(R.id.event_date_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind clears the row first because convertView may still carry the previous event's
        // icon, texts, photo and visibility. Field and date start visible; the secondary line, the
        // tertiary line and the photo start hidden. Each case below then only turns on what its
        // type needs; without this, a marriage row recycled for a clinic event would keep its
        // tertiary line.
        holder.icon.setImageResource(0);
        holder.title.setText(null);
        holder.field.setText(null);
        holder.field.setVisibility(View.VISIBLE);
        holder.fieldSecondary.setText(null);
        holder.fieldSecondary.setVisibility(View.GONE);
        holder.fieldTertiary.setText(null);
        holder.fieldTertiary.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.date.setText(null);
        holder.date.setVisibility(View.VISIBLE);

        // Each case casts to the subclass tied to its type constant, and a mismatch throws
        // ClassCastException; a type with no case falls to default.
        switch (timelineEvent.type) {

            case USER_INFO:
                final TypeUserInfo typeUserInfo = (TypeUserInfo) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_info);
                holder.title.setText(R.string.timeline_user_info_birth_date);
                // birthPlace must be non-null because toString is called on it; the same holds for
                // issueOrgName, name and zags in later cases.
                holder.field.setText(combine(R.string.timeline_user_info_birth_place,
                        typeUserInfo.birthPlace.toString()));
                holder.date.setText(getDate(typeUserInfo.getDate()));
                holder.date.setVisibility(View.VISIBLE);
                break;

            case USER_CHILDREN:
                final TypeUserChildren typeUserChildren = (TypeUserChildren) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_children);
                holder.title.setText(R.string.timeline_user_children_birth_date);
                holder.field.setText(typeUserChildren.childFullName);
                holder.date.setText(getDate(typeUserChildren.getDate()));
                holder.date.setVisibility(View.VISIBLE);
                break;

            case USER_DOCUMENT:
                final TypeUserDocument typeUserDocument = (TypeUserDocument) timelineEvent;
                // Passports and other documents each choose between begin and end icon and title
                // by isBeginDate; the two icons are shared, and only the titles differ.
                if (typeUserDocument.isPassport()) {
                    if (typeUserDocument.isBeginDate) {
                        holder.icon.setImageResource(R.drawable.time_line_user_document_is_begin);
                        holder.title.setText(R.string.timeline_user_document_title_passport);
                    } else {
                        holder.icon.setImageResource(R.drawable.time_line_user_document_is_end);
                        holder.title.setText(R.string.timeline_user_document_title_passport_end);
                    }
                } else {
                    holder.title.setText(R.string.timeline_user_document_title_id);
                    if (typeUserDocument.isBeginDate) {
                        holder.icon.setImageResource(R.drawable.time_line_user_document_is_begin);
                        holder.title.setText(R.string.timeline_user_document_title_id);
                    } else {
                        holder.icon.setImageResource(R.drawable.time_line_user_document_is_end);
                        holder.title.setText(R.string.timeline_user_document_title_id_end);
                    }
                }
                holder.date.setText(getDate(typeUserDocument.getDate()));
                holder.date.setVisibility(View.VISIBLE);
                // Document number goes on the first detail line and the issuer on the second; the
                // date stays visible from the reset.
                holder.field.setText(combine(R.string.timeline_user_document_number,
                        typeUserDocument.number));
                holder.fieldSecondary.setVisibility(View.VISIBLE);
                holder.fieldSecondary.setText(combine(R.string.timeline_user_document_issuer,
                        typeUserDocument.issueOrgName.toString()));
                break;

            case USER_CLINIC:
                final TypeUserClinic typeUserClinic = (TypeUserClinic) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_clinic);
                holder.title.setText(R.string.timeline_user_clinic);
                holder.field.setText(combine(R.string.timeline_user_clinic_field_organization,
                        typeUserClinic.clinicName));
                // Clinic events show no date, so the date line is hidden and the organization and
                // doctor fill the two detail lines.
                holder.date.setVisibility(View.GONE);
                holder.fieldSecondary.setVisibility(View.VISIBLE);
                holder.fieldSecondary.setText(combine(R.string.timeline_user_clinic_field_doctor,
                        typeUserClinic.doctorFullName));
                break;

            case USER_PP_CREATED:
                final TypeUserPPCreated typeUserPPCreated = (TypeUserPPCreated) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_pp_created);
                holder.title.setText(R.string.timeline_user_pp_created);
                // This type shows only icon, title and date; the first detail line is hidden.
                holder.field.setVisibility(View.GONE);
                holder.date.setText(getDate(typeUserPPCreated.getDate()));
                break;

            case USER_DRIVER_LICENSE:
                final TypeUserDriverLicense typeUserDriverLicense = (TypeUserDriverLicense) timelineEvent;
                if (typeUserDriverLicense.isBeginDate) {
                    holder.icon.setImageResource(R.drawable.timeline_user_driver_license_begin);
                    holder.title.setText(R.string.timeline_user_driver_license);
                } else {
                    holder.icon.setImageResource(R.drawable.timeline_user_driver_license_end);
                    holder.title.setText(R.string.timeline_user_driver_license_end);
                }
                holder.field.setText(combine(R.string.timeline_user_driver_license_number,
                        typeUserDriverLicense.number));
                holder.field.setVisibility(View.VISIBLE);

                // Collects the held categories in a fixed order: A to F first, then A1, B1, C1 and
                // D1, then BE, C1E, CE, D1E and DE. For example, categoryB and categoryC1 set
                // gives "B, C1", and none set leaves an empty value after the label.
                final List<String> categories = new LinkedList<>();
                if (typeUserDriverLicense.categoryA) {
                    categories.add("A");
                }
                if (typeUserDriverLicense.categoryB) {
                    categories.add("B");
                }
                if (typeUserDriverLicense.categoryC) {
                    categories.add("C");
                }
                if (typeUserDriverLicense.categoryD) {
                    categories.add("D");
                }
                if (typeUserDriverLicense.categoryE) {
                    categories.add("E");
                }
                if (typeUserDriverLicense.categoryF) {
                    categories.add("F");
                }
                if (typeUserDriverLicense.categoryA1) {
                    categories.add("A1");
                }
                if (typeUserDriverLicense.categoryB1) {
                    categories.add("B1");
                }
                if (typeUserDriverLicense.categoryC1) {
                    categories.add("C1");
                }
                if (typeUserDriverLicense.categoryD1) {
                    categories.add("D1");
                }
                if (typeUserDriverLicense.categoryBE) {
                    categories.add("BE");
                }
                if (typeUserDriverLicense.categoryC1E) {
                    categories.add("C1E");
                }
                if (typeUserDriverLicense.categoryCE) {
                    categories.add("CE");
                }
                if (typeUserDriverLicense.categoryD1E) {
                    categories.add("D1E");
                }
                if (typeUserDriverLicense.categoryDE) {
                    categories.add("DE");
                }

                final String categoriesStr = TextUtils.join(", ", categories);
                holder.fieldSecondary.setText(combine(R.string.timeline_user_driver_license_category, categoriesStr));
                holder.fieldSecondary.setVisibility(View.VISIBLE);
                holder.date.setText(getDate(typeUserDriverLicense.getDate()));
                break;

            case USER_MBC_CREATED:
                final TypeUserMBCCreated typeUserMBCCreated = (TypeUserMBCCreated) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_mbc_created);
                holder.title.setText(R.string.timeline_user_mbc);
                // Like the case above it, only icon, title and date are shown.
                holder.field.setVisibility(View.GONE);
                holder.date.setText(getDate(typeUserMBCCreated.getDate()));
                break;

            case USER_PEP_CREATED:
                final TypeUserPepCreated typeUserPepCreated = (TypeUserPepCreated) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_pep_created);
                holder.title.setText(R.string.timeline_user_pep);
                // Only icon, title and date are shown; the first detail line is hidden.
                holder.field.setVisibility(View.GONE);
                holder.date.setText(getDate(typeUserPepCreated.getDate()));
                break;

            case USER_TECH_INSPECTION:
                final TypeUserTechInspection typeUserTechInspection = (TypeUserTechInspection) timelineEvent;
                // isBeginDate chooses between begin and end icon and title, as with driver
                // licences.
                if (typeUserTechInspection.isBeginDate) {
                    holder.icon.setImageResource(R.drawable.timeline_user_tech_inspection_begin);
                    holder.title.setText(R.string.timeline_user_tech_inspection);
                } else {
                    holder.icon.setImageResource(R.drawable.timeline_user_tech_inspection_end);
                    holder.title.setText(R.string.timeline_user_tech_inspection_end);
                }
                holder.field.setText(combine(R.string.timeline_user_tech_inspection_number,
                        typeUserTechInspection.number));
                holder.fieldSecondary.setText(combine(R.string.timeline_user_tech_inspection_model,
                        typeUserTechInspection.model));
                holder.fieldSecondary.setVisibility(View.VISIBLE);

                // The photo string is turned into a bitmap by GlobalUtils.base64toString. A null
                // or empty photo leaves the image hidden from the reset, so a recycled row does
                // not show an earlier event's picture.
                if (!TextUtils.isEmpty(typeUserTechInspection.photo)) {
                    holder.image.setImageBitmap(GlobalUtils.base64toString(typeUserTechInspection.photo));
                    holder.image.setVisibility(View.VISIBLE);
                }
                holder.date.setText(getDate(typeUserTechInspection.getDate()));
                break;

            case USER_INDIVIDUAL_ENTREPRENEUR:
                final TypeUserIndividualEntrepreneur typeUserIndividualEntrepreneur = (TypeUserIndividualEntrepreneur) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_individual_enrepreneur);
                holder.title.setText(R.string.timeline_user_individual_entrepreneur);
                holder.field.setText(combine(R.string.timeline_user_individual_entrepreneur_name,
                        typeUserIndividualEntrepreneur.name.toString()));
                holder.date.setText(getDate(typeUserIndividualEntrepreneur.getDate()));
                break;

            case USER_MARRIAGE:
                final TypeUserMarriage typeUserMarriage = (TypeUserMarriage) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_marriage);
                holder.title.setText(R.string.timeline_user_marriage);
                // Marriage is the only case that fills all three detail lines: zags, partner name
                // and act number.
                holder.field.setText(combine(R.string.timeline_user_marriage_zags,
                        typeUserMarriage.zags.toString()));
                holder.fieldSecondary.setText(combine(R.string.timeline_user_marriage_partner_name,
                        typeUserMarriage.partnerName));
                holder.fieldSecondary.setVisibility(View.VISIBLE);
                holder.fieldTertiary.setText(combine(R.string.timeline_user_marriage_act_number,
                        typeUserMarriage.actNumber));
                holder.fieldTertiary.setVisibility(View.VISIBLE);
                holder.date.setText(getDate(typeUserMarriage.getDate()));
                break;

            case USER_ACCOMMODATION_QUEUE:
                final TypeUserAccomodationQueue typeUserAccomodationQueue =
                        (TypeUserAccomodationQueue) timelineEvent;
                holder.icon.setImageResource(R.drawable.timeline_user_accommodation_queue);
                holder.title.setText(R.string.timeline_user_accomodation_queue);
                // The queue number goes on the first detail line, and the date is shown below it.
                holder.field.setText(combine(R.string.timeline_user_accomodation_queue_number,
                        typeUserAccomodationQueue.queueNumber));
                holder.date.setText(getDate(typeUserAccomodationQueue.getDate()));
                break;

            // Unrecognized types clear icon and texts; the first detail line and the date stay
            // visible but empty, as set by the reset.
            default:
                holder.icon.setImageResource(0);
                holder.title.setText(null);
                holder.field.setText(null);
                holder.date.setText(null);
        }

        return convertView;
    }

    /**
     * Joins a label resource and a value as "label: value"; for example, a label resource reading
     * Number with text 123 gives "Number: 123". A null text is printed by String.format as the
     * word null. The label comes from getContext of the base class.
     */
    private String combine(final int resourceId, final String text) {
        return String.format("%s: %s", getContext().getString(resourceId), text);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every dated case goes through here, so all rows share the dd.MM.yyyy pattern and the same
     * DateUtils conversion of the event's long value.
     */
    private String getDate(final long date) {
        return DateUtils.getFormattedDateAlmaty(date, "dd.MM.yyyy");
    }

    /**
     * icon holds the per-type marker and image the optional photo. field, fieldSecondary and
     * fieldTertiary hold the label: value detail lines in top-to-bottom order.
     */
    class ViewHolder {
        ImageView icon;
        ImageView image;
        TextView title;
        TextView field;
        TextView fieldSecondary;
        TextView fieldTertiary;
        TextView date;
    }
}
