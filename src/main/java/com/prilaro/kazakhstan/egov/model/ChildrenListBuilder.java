/*
 * Holds a children response: a list of child records and a list of newborns, each newborn with a
 * gender and a birth date stored as a long. A missing list or gender is read back as an empty
 * value.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildrenListBuilder extends BaseRefreshData{

    public ChildrenBaseListBuilder children;

    public class ChildrenBaseListBuilder implements Serializable {
        @SerializedName("childList")
        public ArrayList<ChildrenPrimaryInfo> childList;

        @SerializedName("newBornList")
        private ArrayList<NewBornListBuilder> newBornList;

        public ArrayList<NewBornListBuilder> getNewBornList() {
            // The empty list is built fresh on each call and never stored, so adding to it does
            // not change this object.
            return newBornList == null ? new ArrayList<ChildrenListBuilder.NewBornListBuilder>() : newBornList;
        }
    }

    public class NewBornListBuilder implements Serializable {
        @SerializedName("gender")
        private String gender;

        @SerializedName("birthDate")
        public long birthDate;

        public String getGender() {
            return gender == null ? "" : gender;
        }
    }
}
