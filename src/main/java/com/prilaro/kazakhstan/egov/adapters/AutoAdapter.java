/*
 * Lists vehicle records as detail cards and, when a services adapter is given, continues the same
 * list with that adapter's rows. Positions below the vehicle count are drawn here from row_auto.
 * Every later position is shifted down by that count and passed to the services adapter for its
 * view, view type and item. Each car card hides any field whose value is null or empty and formats
 * the two inspection dates. It shows the inspection picture through a bitmap cache keyed by VIN,
 * sized from the heap when the adapter is built.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.AutoInfo;
import com.prilaro.kazakhstan.egov.model.CatalogService;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This {@link BaseAdapter} generates a list from {@link AutoInfo} objects. It also includes the rows of a
 * {@link CabinetServicesAdapter} for displaying {@link com.prilaro.kazakhstan.egov.model.CatalogService}s
 */
public class AutoAdapter extends BaseAdapter {
    /**
     * Value views for the ten car fields. This array, AUTO_LINE_IDS and AUTO_LABEL_IDS are read by
     * the same index, so entry i of all three must belong to the same field. The other two must be
     * at least as long as this one, whose length sets the holder size.
     */
    private static final int AUTO_TEXTVIEW_IDS[] = {
            R.id.car_registration_number_textview,
            R.id.car_model_textview,
            R.id.car_production_year_textview,
            R.id.car_vin_code_textview,
            R.id.car_color_textview,
            R.id.car_technical_passport_number_textview,
            R.id.car_inspection_date_textview,
            R.id.car_passport_expiration_date_textview,
            R.id.car_power_textview,
            R.id.car_volume_textview};

    /**
     * Row container of each field, hidden together with its label and value.
     */
    private static final int AUTO_LINE_IDS[] = {
            R.id.car_registration_number_line,
            R.id.car_model_line,
            R.id.car_production_year_line,
            R.id.car_vin_code_line,
            R.id.car_color_line,
            R.id.car_technical_passport_number_line,
            R.id.car_inspection_date_line,
            R.id.car_passport_expiration_date_line,
            R.id.car_power_line,
            R.id.car_volume_line};

    private static final int AUTO_LABEL_IDS[] = {
            R.id.car_registration_number_label,
            R.id.car_model_label,
            R.id.car_prodution_year_label,
            R.id.car_vin_code_label,
            R.id.car_color_label,
            R.id.car_technical_passport_number_label,
            R.id.car_inspection_date_label,
            R.id.car_passport_expiration_date_label,
            R.id.car_power_label,
            R.id.car_volume_label};

    private Context mContext;
    /**
     * May be null, in which case getCount reports an empty list whatever the services adapter
     * holds.
     */
    private AutoInfo[] mTransportList;
    /**
     * Optional; when null the list holds only cars and uses a single view type.
     */
    private CabinetServicesAdapter mServicesAdapter;
    /**
     * Decoded inspection pictures keyed by VIN, filled lazily by getImage.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    public AutoAdapter(Context mContext, AutoInfo[] transportList, CabinetServicesAdapter mServicesAdapter) {
        this.mContext = mContext;
        this.mTransportList = transportList;
        this.mServicesAdapter = mServicesAdapter;
        // The cache must exist before the first getView, since getImage reads it for every car
        // that has both a VIN and a picture.
        loadCacheMemory();
    }

    @Override
    public int getCount() {
        if (mServicesAdapter == null) {
            return mTransportList != null ? mTransportList.length : 0;
        }
        // Example: 2 cars and a services adapter of 4 rows (header plus 3 services) give 6
        // positions.
        return mTransportList != null ? mTransportList.length + mServicesAdapter.getCount() : 0;
    }

    @Override
    public AutoInfo getItem(int position) {
        // Only meaningful for positions below the car count; service rows are fetched through
        // getService.
        return mTransportList[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return mServicesAdapter == null ? 1 : mServicesAdapter.getViewTypeCount() + 1;
    }

    /**
     * Car rows report the last type (2 beside the services adapter's types 0 and 1, or 0 without
     * it), which is clear of the services adapter's types and below the total. A recycled car row
     * is therefore never handed to the services adapter, and the reverse never happens either.
     */
    @Override
    public int getItemViewType(int position) {
        return position > mTransportList.length - 1 ? mServicesAdapter.getItemViewType(position - mTransportList.length) : getViewTypeCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past the car count belong to the services adapter. With 2 cars, position
        // 2 becomes its row 0 (the header) and position 3 its row 1.
        if (position > mTransportList.length - 1) {
            return mServicesAdapter.getView(position - mTransportList.length, convertView, parent);
        }

        AutoInfo transportData = getItem(position);

        // A fresh row is inflated once, its views are looked up and the holder is stored as the
        // tag. A recycled row arrives here only for car positions because cars have their own view
        // type, so the tag cast holds.
        AutoInfoViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate((R.layout.row_auto),
                    parent,
                    false);

            viewHolder = new AutoInfoViewHolder(AUTO_TEXTVIEW_IDS.length);

            for (int i = 0; i < AUTO_TEXTVIEW_IDS.length; i++) {
                viewHolder.mAutoLabels[i] = (TextView) convertView.findViewById(AUTO_LABEL_IDS[i]);
                viewHolder.mAutoTextViews[i] = (TextView) convertView.findViewById(AUTO_TEXTVIEW_IDS[i]);
                viewHolder.mAutoLineFields[i] = convertView.findViewById(AUTO_LINE_IDS[i]);
            }

            viewHolder.mTechnicalInspectionLabel = (TextView) convertView.findViewById(R.id.car_technical_inspection_section_label);

            viewHolder.mPhotoLayout = (LinearLayout) convertView.findViewById(R.id.car_photo_layout);
            viewHolder.mImageViewPic = (ImageView) convertView.findViewById(R.id.imageViewPic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AutoInfoViewHolder) convertView.getTag();
        }

        int visibility;
        // A null car still gets a blank record so the binding below runs and hides every field. A
        // missing inspection is likewise replaced by an empty one, assigned onto the stored
        // record. In both cases the inspection heading and photo stay hidden.
        if (transportData == null) {
            visibility = View.GONE;

            transportData = new AutoInfo();
            transportData.techInspection = transportData.new TechInspection();
        } else if (transportData.techInspection == null) {
            visibility = View.GONE;

            transportData.techInspection = transportData.new TechInspection();
        } else {
            visibility = View.VISIBLE;
        }

        // Dates stored as 0 count as absent and are passed on as null, so their rows are hidden.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        for (int i = 0; i < viewHolder.mAutoTextViews.length; i++) {
            // Fields are matched by the value view's id rather than by index, so each case binds
            // the right data whatever the order of the id arrays.
            switch (viewHolder.mAutoTextViews[i].getId()) {
                case R.id.car_registration_number_textview:
                    hideNullValues(transportData.number,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_model_textview:
                    hideNullValues(transportData.model,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_production_year_textview:
                    hideNullValues(transportData.year,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_vin_code_textview:
                    hideNullValues(transportData.vinCode,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_color_textview:
                    hideNullValues(transportData.color,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_technical_passport_number_textview:
                    hideNullValues(transportData.techPassportNumber,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_power_textview:
                    hideNullValues(transportData.power,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_volume_textview:
                    hideNullValues(transportData.volume,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_inspection_date_textview:
                    hideNullValues(transportData.techInspection.inspectionDate != 0 ? df.format(new Date(transportData.techInspection.inspectionDate)) : null,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
                case R.id.car_passport_expiration_date_textview:
                    hideNullValues(transportData.techInspection.expirationDate != 0 ? df.format(new Date(transportData.techInspection.expirationDate)) : null,
                            viewHolder.mAutoLabels[i],
                            viewHolder.mAutoTextViews[i],
                            viewHolder.mAutoLineFields[i]);
                    break;
            }
        }

        viewHolder.mTechnicalInspectionLabel.setVisibility(visibility);

        // The photo block is hidden when there is no image. Otherwise it follows the inspection
        // visibility, so it shows only for a record that came with its own inspection.
        if (!transportData.techInspection.hasImage()) {
            viewHolder.mPhotoLayout.setVisibility(View.GONE);
        } else {
            viewHolder.mPhotoLayout.setVisibility(visibility);
            viewHolder.mImageViewPic.setImageBitmap(getImage(transportData));
        }

        return convertView;
    }

    /**
     * Returns the {@link com.prilaro.kazakhstan.egov.model.CatalogService} the passed position is representing.
     * All {@link #getView(int, android.view.View, android.view.ViewGroup)} calls are handled by this BaseAdapter, except for service views.
     *
     * @param position the position, where the item should be returned.
     * @return The {@link com.prilaro.kazakhstan.egov.model.CatalogService} the passed position is representing
     */
    public CatalogService getService(int position) {
        // The car count is subtracted first, so a position equal to the car count maps to the
        // services header, whose entry is null.
        return mServicesAdapter.getItem(position - mTransportList.length);
    }

    /**
     * Returns a boolean value indicating that the data at the specific position is a {@link CatalogService} row
     * placed after the entries of {@link #mTransportList}.
     *
     * @param position the position of the checked item
     * @return boolean value indicating that the data at the specific position is a service.
     */
    public boolean isService(int position) {
        // The comparison is strict, so the header row right after the last car yields false.
        return (position > mTransportList.length);
    }

    /**
     * Returns null when the inspection has no image. Without a VIN the picture is produced by
     * getPic(250, 250) on every call. With a VIN it is produced once, then served from the cache
     * under that VIN until evicted.
     */
    public Bitmap getImage(AutoInfo data) {
        Bitmap image;

        if (!data.techInspection.hasImage()) {
            image = null;
        } else if (data.vinCode == null) {
            image = data.techInspection.getPic(250, 250);
        } else {
            if (mMemoryCache.get(data.vinCode) == null) {
                mMemoryCache.put(data.vinCode, data.techInspection.getPic(250, 250));
            }
            image = mMemoryCache.get(data.vinCode);
        }

        return image;
    }

    private void loadCacheMemory() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Example: a 64 MB heap limit gives 65536 KB, so the cache holds about 8192 KB of bitmaps.
        // A 250 by 250 bitmap at 4 bytes per pixel counts as 244 KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Label, value and row container are shown together only for a non-empty value. A null or
     * empty value hides all three and leaves the value view's earlier text in place while it is
     * gone.
     */
    private void hideNullValues(String value, TextView label, TextView text, View line) {
        int visibility;
        if (value == null || value.isEmpty()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
            text.setText(value);
        }
        label.setVisibility(visibility);
        text.setVisibility(visibility);
        line.setVisibility(visibility);
    }

    /**
     * Holds the looked-up views of one car row so recycled rows skip findViewById; its three
     * arrays are indexed like the id arrays.
     */
    private class AutoInfoViewHolder {
        public TextView[] mAutoLabels;
        public TextView[] mAutoTextViews;
        public View[] mAutoLineFields;
        public TextView mTechnicalInspectionLabel;
        public LinearLayout mPhotoLayout;
        public ImageView mImageViewPic;

        public AutoInfoViewHolder(int size) {
            mAutoLabels = new TextView[size];
            mAutoTextViews = new TextView[size];
            mAutoLineFields = new View[size];
        }
    }
}
