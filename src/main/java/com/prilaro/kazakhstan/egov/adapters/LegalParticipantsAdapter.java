/*
 * Shows legal-entity participants as list rows, each with the bin, rnn, regNumber, name and
 * participantType fields. getView inflates a row once, keeps its views in a holder stored in the
 * row's tag, and on every bind shows or hides each label, value and divider group through
 * hideNullValues. The name is taken from the Russian or Kazakh text according to the app's
 * language resource, and the participant-type code becomes a localized phrase. The list can start
 * empty and grow through add, or be replaced wholesale through setItems, and both redraw the list.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.LegalEntityParticipants;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends BaseAdapter and displays provided LegalEntityParticipants data
 * 
 */
public class LegalParticipantsAdapter extends BaseAdapter {

    private Context mContext;
    private List<LegalEntityParticipants> mListLegalParticipant;

    /**
     * Starts with its own empty ArrayList, so add works straight away.
     */
    public LegalParticipantsAdapter(Context c) {
        mContext = c;
        mListLegalParticipant = new ArrayList<>();
    }

    /**
     * The given list is kept by reference, not copied, so add appends to the caller's list, and
     * the caller's own edits appear after the next notifyDataSetChanged.
     */
    public LegalParticipantsAdapter(Context c, List<LegalEntityParticipants> listLegalParticipant) {
        mContext = c;
        mListLegalParticipant = listLegalParticipant;
    }

    /**
     * Appends to whatever list is current, which after setItems is the one passed there; a
     * fixed-size list, such as one from Arrays.asList, throws UnsupportedOperationException here.
     */
    public void add(LegalEntityParticipants legalParticipant) {
        mListLegalParticipant.add(legalParticipant);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mListLegalParticipant.size();
    }

    public LegalEntityParticipants getItem(int position) {
        return mListLegalParticipant.get(position);
    }

    /**
     * Rows are not given distinct ids; every position reports 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Swaps in the new list reference without copying it, then redraws all rows from it.
     */
    public void setItems(List<LegalEntityParticipants> legalParticipants) {
        mListLegalParticipant = legalParticipants;
        notifyDataSetChanged();
    }

    /**
     * A recycled convertView already carries its holder in the tag, so only new rows call
     * findViewById. Every group's visibility is set again on each bind, because a recycled row may
     * still have groups hidden for its previous item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        LegalEntityParticipants legalEntity = getItem(position);
        LegalParticipantViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_legal_participant, parent, false);
            holder = new LegalParticipantViewHolder();
            holder.sBin = (TextView) convertView.findViewById(R.id.bin_textview);
            holder.sBinLabel = (TextView) convertView.findViewById(R.id.bin_label_textview);
            holder.sBinLine = convertView.findViewById(R.id.bin_line);
            holder.sRnn = (TextView) convertView.findViewById(R.id.rnn_textview);
            holder.sRnnLabel = (TextView) convertView.findViewById(R.id.rnn_label_textview);
            holder.sRnnLine = convertView.findViewById(R.id.rnn_line);
            holder.sRegNumber = (TextView) convertView.findViewById(R.id.reg_number_textview);
            holder.sRegNumberLabel = (TextView) convertView.findViewById(R.id.reg_number_label_textview);
            holder.sRegNumberLine = convertView.findViewById(R.id.reg_number_line);
            holder.sName = (TextView) convertView.findViewById(R.id.name_textview);
            holder.sNameLabel = (TextView) convertView.findViewById(R.id.name_label_textview);
            holder.sNameLine = convertView.findViewById(R.id.name_line);
            holder.sParticipantType = (TextView) convertView.findViewById(R.id.participant_type_textview);
            holder.sParticipantTypeLabel = (TextView) convertView.findViewById(R.id.participant_type_label_textview);
            holder.sParticipantTypeLine = convertView.findViewById(R.id.participant_type_line);

            convertView.setTag(holder);
        } else {
            holder = (LegalParticipantViewHolder) convertView.getTag();
        }
        hideNullValues(legalEntity.bin, holder.sBinLabel, holder.sBin, holder.sBinLine);
        hideNullValues(legalEntity.rnn, holder.sRnnLabel, holder.sRnn, holder.sRnnLine);
        hideNullValues(legalEntity.regNumber, holder.sRegNumberLabel, holder.sRegNumber, holder.sRegNumberLine);
        String nameLanguage;
        // "RU" in any letter case selects ruText, and any other language value selects kkText. If
        // the selected text is null, the name group is hidden.
        if (mContext.getString(R.string.language).equalsIgnoreCase("RU")) {
            nameLanguage = legalEntity.name.ruText;
        } else {
            nameLanguage = legalEntity.name.kkText;
        }
        hideNullValues(nameLanguage, holder.sNameLabel, holder.sName, holder.sNameLine);
        // Each branch builds header + space + kind, so participantType is never null afterwards
        // and the type group is always shown. "BOTH" and "FOUNDER" are matched ignoring case, and
        // any other code falls to the head text.
        String participantType = legalEntity.participantType;
        if (participantType.equalsIgnoreCase("BOTH")) {
            participantType = mContext.getString(R.string.title_participantType_header) + " "
                    + mContext.getString(R.string.title_participantType_both);
        } else if (participantType.equalsIgnoreCase("FOUNDER")) {
            participantType = mContext.getString(R.string.title_participantType_header) + " "
                    + mContext.getString(R.string.title_participantType_founder);
        } else {
            participantType = mContext.getString(R.string.title_participantType_header) + " "
                    + mContext.getString(R.string.title_participantType_head);
        }
        hideNullValues(participantType, holder.sParticipantTypeLabel, holder.sParticipantType,
                holder.sParticipantTypeLine);
        return convertView;
    }

    private static class LegalParticipantViewHolder {
        TextView sBin;
        TextView sBinLabel;
        View sBinLine;
        TextView sRnn;
        TextView sRnnLabel;
        View sRnnLine;
        TextView sRegNumber;
        TextView sRegNumberLabel;
        View sRegNumberLine;
        TextView sName;
        TextView sNameLabel;
        View sNameLine;
        TextView sParticipantType;
        TextView sParticipantTypeLabel;
        View sParticipantTypeLine;
    }

    /**
     * The label, value and divider are hidden together only when field is null. An empty string
     * counts as present, so the group stays visible with blank text. Text is set only in the
     * visible branch, so a hidden recycled row keeps its old, unseen text.
     */
    private void hideNullValues(String field, TextView sLabel, TextView sText, View sLine) {
        if (field == null) {
            sLabel.setVisibility(View.GONE);
            sText.setVisibility(View.GONE);
            sLine.setVisibility(View.GONE);
        } else {
            sLabel.setVisibility(View.VISIBLE);
            sText.setVisibility(View.VISIBLE);
            sLine.setVisibility(View.VISIBLE);
            sText.setText(field);
        }
    }
}
