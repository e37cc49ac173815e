/*
 * Binds a search-result cursor to rows of four kinds: category, subcategory, payment and service.
 * The kind of each row is chosen by the integer in the cursor's type column. newView inflates a
 * layout for that kind and stores a ViewHolder in its tag, and bindView reads the same type again
 * to fill that holder. Service and payment names are shown as HTML, with the text set through
 * setBoldText underlined and bolded.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;

import java.util.regex.Pattern;

public class ServicesSearchAdapter extends CursorAdapter {

    public void setBoldText(CharSequence boldText) {
        mBoldText = boldText;
    }

    public interface ServicesQuery {
        /**
         * Column types in cursor order; their positions match the index constants below.
         */
        String[] PROJECTION_TYPES = {"_id", "text", "integer", "text", "integer", "integer"};

        int _ID_INDEX = 0;
        int SERVICE_NAME_INDEX = 1;
        int SERVICE_TYPE_INDEX = 2;
        int SERVICE_PREFIX_INDEX = 3;
        int SERVICE_GROUP_ICON_INDEX = 4;
        int SERVICE_GROUP_SECTION_ID_INDEX = 5;
    }

    /**
     * The search text highlighted in service and payment rows. setBoldText must be called before
     * those rows bind for the highlight to follow the current query.
     */
    private CharSequence mBoldText;

    private static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    public enum ServiceSearchType {
        SERVICE_GROUP(0),
        SERVICE_GROUP_SECTION(1),
        PAYMENT(2),
        SERVICE(3);

        private int mId;

        ServiceSearchType(int id) {
            mId = id;
        }
        public int getId() {
            return mId;
        }

        /**
         * Maps a stored type id back to its constant; ids outside 0 to 3 give null.
         */
        public static ServiceSearchType fromInt(int value) {
            switch (value) {
                case 0:
                    return SERVICE_GROUP;
                case 1:
                    return SERVICE_GROUP_SECTION;
                case 2:
                    return PAYMENT;
                case 3:
                    return SERVICE;
            }

            return null;
        }
    }

    public ServicesSearchAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ServiceSearchType values, since getItemViewType returns their
        // ids 0 to 3 directly.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to position and returns it, so the type is read from
        // that row.
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getInt(ServicesQuery.SERVICE_TYPE_INDEX);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String displayName = cursor.getString(ServicesQuery.SERVICE_NAME_INDEX);
        // The type is read again here so that bindView fills the same holder fields newView
        // created for this kind.
        ServiceSearchType type = ServiceSearchType.fromInt(getItemViewType(cursor.getPosition()));
        switch (type) {
            case SERVICE_GROUP:
                holder.textView.setText(displayName);
                // The icon column holds a drawable resource id, which is used directly.
                holder.imageView.setImageResource(cursor.getInt(ServicesQuery.SERVICE_GROUP_ICON_INDEX));
                break;
            case SERVICE_GROUP_SECTION:
                // The text is the section id and name, so id 7 and name Taxes give 7. Taxes; the
                // row itself is hidden with GONE.
                holder.textView.setText((cursor.getInt(ServicesQuery.SERVICE_GROUP_SECTION_ID_INDEX) + ". ") + displayName);
                view.setVisibility(View.GONE);
                break;
            case PAYMENT:
            case SERVICE:
                // Underline and bold the searched text (matched literally, case-insensitive)
                String serviceName = displayName.replaceAll("(?i)(" + Pattern.quote(String.valueOf(mBoldText)) + ")","<u><b>$1</b></u>");
                holder.textView.setText(Html.fromHtml(serviceName));
                break;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        ViewHolder holder = new ViewHolder();
        View view = null;

        ServiceSearchType type = ServiceSearchType.fromInt(getItemViewType(cursor.getPosition()));

        switch (type) {
            case SERVICE_GROUP:
                view = inflater.inflate(R.layout.row_search_service_group, parent, false);
                holder.textView = (TextView) view.findViewById(R.id.text_view);
                holder.imageView = (ImageView) view.findViewById(R.id.image_view);
                break;
            case SERVICE_GROUP_SECTION:
                view = inflater.inflate(R.layout.row_search_service_group_section, parent, false);
                holder.textView = (TextView) view.findViewById(R.id.text_view);
                break;
            case PAYMENT:
            case SERVICE:
                view = inflater.inflate(R.layout.row_search_service, parent, false);
                holder.textView = (TextView) view.findViewById(R.id.text_view);
                holder.imageView = (ImageView) view.findViewById(R.id.image_view);
                break;
        }

        // The holder travels in the view tag, so bindView reads it back instead of searching the
        // view again.
        view.setTag(holder);

        return view;
    }
}
