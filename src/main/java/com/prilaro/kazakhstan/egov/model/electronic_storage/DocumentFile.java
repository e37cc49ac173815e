/*
 * Describes one stored document and lets Android pass it between components as a Parcelable. The
 * protected constructor reads the fields in exactly the order writeToParcel writes them, and
 * CREATOR builds instances through that constructor. Any change to one order must be made in the
 * other as well, or values end up in the wrong fields. getCurrentLanguageDocumentType picks the
 * document type name for the app's language resource.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.LanguageName;

public class DocumentFile implements Parcelable {
    public String documentId;
    public String documentName;
    public int version;
    public LanguageName nameDocumentType;
    public long dateSaving;
    public String url;
    public boolean usedInService;

    public boolean uploadedByUser;

    public boolean generated;
    public int size;

    /**
     * Returns enText when R.string.language is EN, ruText when it is RU, and kkText for any other
     * value; it throws if nameDocumentType is null.
     */
    public String getCurrentLanguageDocumentType(Context context) {
        return context.getString(R.string.language).equals("EN") ? nameDocumentType.enText : (context.getString(R.string.language).equals("RU") ? nameDocumentType.ruText : nameDocumentType.kkText);
    }

    protected DocumentFile(Parcel in) {
        documentId = in.readString();
        documentName = in.readString();
        version = in.readInt();
        // Must mirror the writeValue call in writeToParcel; readValue restores null if null was
        // written.
        nameDocumentType = (LanguageName) in.readValue(LanguageName.class.getClassLoader());
        dateSaving = in.readLong();
        url = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        usedInService = in.readByte() != 0;
        uploadedByUser = in.readByte() != 0;
        generated = in.readByte() != 0;
        size = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentId);
        dest.writeString(documentName);
        dest.writeInt(version);
        dest.writeValue(nameDocumentType);
        dest.writeLong(dateSaving);
        dest.writeString(url);
        dest.writeByte((byte) (usedInService ? 0x01 : 0x00));
        dest.writeByte((byte) (uploadedByUser ? 0x01 : 0x00));
        dest.writeByte((byte) (generated ? 0x01 : 0x00));
        dest.writeInt(size);
    }

    @SuppressWarnings("unused")
    public static final Creator<DocumentFile> CREATOR = new Creator<DocumentFile>() {
        @Override
        public DocumentFile createFromParcel(Parcel in) {
            return new DocumentFile(in);
        }

        @Override
        public DocumentFile[] newArray(int size) {
            return new DocumentFile[size];
        }
    };
}
