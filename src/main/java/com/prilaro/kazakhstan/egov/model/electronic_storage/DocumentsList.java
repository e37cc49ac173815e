/*
 * Holds one page of document records with total, page and maxPage counters, and passes it through
 * a Parcel. The list is written after a one-byte marker, 0 for null and 1 for present, so a null
 * list comes back as null rather than as an empty list. The counters follow the list, in the same
 * order on both sides.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DocumentsList implements Parcelable {
    public int total;
    public int page;
    public int maxPage;
    public ArrayList<DocumentFile> documentRecordList;

    protected DocumentsList(Parcel in) {
        // The marker has to be read first, because writeToParcel writes it ahead of the list and
        // the counters.
        if (in.readByte() == 0x01) {
            documentRecordList = new ArrayList<DocumentFile>();
            // readList is given DocumentFile's class loader so that each element can be rebuilt
            // through DocumentFile's own parcel format.
            in.readList(documentRecordList, DocumentFile.class.getClassLoader());
        } else {
            documentRecordList = null;
        }
        total = in.readInt();
        page = in.readInt();
        maxPage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (documentRecordList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(documentRecordList);
        }
        dest.writeInt(total);
        dest.writeInt(page);
        dest.writeInt(maxPage);
    }

    @SuppressWarnings("unused")
    public static final Creator<DocumentsList> CREATOR = new Creator<DocumentsList>() {
        @Override
        public DocumentsList createFromParcel(Parcel in) {
            return new DocumentsList(in);
        }

        @Override
        public DocumentsList[] newArray(int size) {
            return new DocumentsList[size];
        }
    };
}
