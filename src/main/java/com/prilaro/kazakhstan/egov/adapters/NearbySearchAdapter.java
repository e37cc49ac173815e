/*
 * Supplies place suggestions from a cursor for the nearby search, inflating one text row per place
 * and marking every case-insensitive, literal occurrence of the searched text in its name as
 * underlined bold HTML. setBoldText should be called with each new search text, since bindView
 * reads it on every bind.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.provider.Contract;

import java.util.regex.Pattern;

/**
 * Cursor-backed place suggestions for the nearby search. The searched text is underlined and bold
 * in each place name.
 */
public class NearbySearchAdapter extends CursorAdapter {

    /**
     * Rows bound before a change keep their old marking until they are bound again.
     */
    private CharSequence mBoldText;

    public void setBoldText(CharSequence boldText) {
        mBoldText = boldText;
    }

    public NearbySearchAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The marking below keeps the name's own casing through $1: searching "ast" in "Astana"
        // gives "<u><b>Ast</b></u>ana".
        String displayName = cursor.getString(cursor.getColumnIndex(Contract.Place.PLACE_DISPLAY_NAME));
        // Underline and bold the searched text (matched literally, case-insensitive)
        String placeName = displayName.replaceAll("(?i)(" + Pattern.quote(String.valueOf(mBoldText)) + ")", "<u><b>$1</b></u>");
        ((TextView) view.getTag()).setText(Html.fromHtml(placeName));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_search_service, parent, false);
        // The tag holds the row's TextView, so bindView needs no lookup on recycled rows.
        view.setTag(view.findViewById(R.id.text_view));
        return view;
    }
}
