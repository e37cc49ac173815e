/*
 * Gson-mapped page of survey comments: comment count, limit, page, page count, and an array of
 * comments, each of which may carry an array of nested replies. SerializedName fixes the JSON
 * keys, so renaming a field does not change the wire format. Getters never return null: missing
 * arrays become empty arrays and missing strings become "-".
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SurveyCommentListBuilder implements Serializable {

    @SerializedName("commentCount")
    public long commentCount;

    @SerializedName("limit")
    public long limit;

    @SerializedName("page")
    public long page;

    @SerializedName("pageCount")
    public long pageCount;

    @SerializedName("comments")
    private SurveyCommentInfo[] comments;

    /**
     * Returns a new zero-length array when the JSON had no comments, so callers can loop without a
     * null check. Otherwise it returns the parsed array itself.
     */
    public SurveyCommentInfo[] getComments() {
        return comments == null ? new SurveyCommentInfo[0] : comments;
    }

    /**
     * One top-level comment. Its string fields are private and read through getters that replace
     * null with "-".
     */
    public class SurveyCommentInfo implements Serializable {

        @SerializedName("content")
        private String content;

        @SerializedName("createdDate")
        public long createdDate;

        @SerializedName("fullName")
        private String fullName;

        @SerializedName("id")
        public long id;

        @SerializedName("iin")
        private String iin;

        @SerializedName("order")
        public long order;

        @SerializedName("status")
        private String status;

        /**
         * Replies to this comment, read from a "comments" key like the outer list.
         */
        @SerializedName("comments")
        private SurveyCommentInnerInfo[] comments;

        public String getContent() {
            return content == null ? "-" : content;
        }

        public String getIin() {
            return iin == null ? "-" : iin;
        }

        public String getFullName() {
            return fullName == null ? "-" : fullName;
        }

        public String getStatus() {
            return status == null ? "-" : status;
        }

        public SurveyCommentInnerInfo[] getComments() {
            return comments == null ? new SurveyCommentInnerInfo[0] : comments;
        }

        /**
         * One reply. It has the same keys as a comment but no further nesting.
         */
        public class SurveyCommentInnerInfo implements Serializable {

            @SerializedName("content")
            private String content;

            @SerializedName("createdDate")
            public long createdDate;

            @SerializedName("fullName")
            private String fullName;

            @SerializedName("id")
            public long id;

            @SerializedName("iin")
            private String iin;

            @SerializedName("order")
            public long order;

            @SerializedName("status")
            private String status;

            public String getContent() {
                return content == null ? "-" : content;
            }

            public String getIin() {
                return iin == null ? "-" : iin;
            }

            public String getFullName() {
                return fullName == null ? "-" : fullName;
            }

            public String getStatus() {
                return status == null ? "-" : status;
            }

        }
    }

}
