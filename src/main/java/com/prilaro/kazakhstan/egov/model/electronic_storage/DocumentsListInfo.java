/*
 * Pairs a response status with one page of documents for passing in a Parcel. writeToParcel writes
 * responseInfo and then myDocuments with writeValue. The constructor reads them back in that same
 * order, each with its own class's loader.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class DocumentsListInfo implements Serializable, Parcelable {
    public ResponseInfo responseInfo;
    public DocumentsList myDocuments;

    protected DocumentsListInfo(Parcel in) {
        // writeValue and readValue carry null as a distinct marker, so a missing field comes back
        // as null instead of breaking the read.
        responseInfo = (ResponseInfo) in.readValue(ResponseInfo.class.getClassLoader());
        myDocuments = (DocumentsList) in.readValue(DocumentsList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(responseInfo);
        dest.writeValue(myDocuments);
    }

    @SuppressWarnings("unused")
    public static final Creator<DocumentsListInfo> CREATOR = new Creator<DocumentsListInfo>() {
        @Override
        public DocumentsListInfo createFromParcel(Parcel in) {
            return new DocumentsListInfo(in);
        }

        @Override
        public DocumentsListInfo[] newArray(int size) {
            return new DocumentsListInfo[size];
        }
    };
}
