/*
 * Holds one page of survey list data read from JSON through Gson's SerializedName keys. The outer
 * object carries paging counters and a list of surveys. Each survey nests category and govAgency
 * summaries and an array of questions, and each question holds an array of answers. Data is read
 * from the outside in through getters, and every getter avoids returning null: a missing object
 * becomes a new empty instance, a missing string becomes "-", and a missing array or list becomes
 * an empty one. Public primitive fields stay at zero or false when their key is absent.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.LanguageSurveyTranslations;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Survey builder
 */
public class SurveyListBuilder implements Serializable {
    /**
     * Kept private so callers read it through getSurveys, which substitutes an empty list when the
     * key is missing.
     */
    @SerializedName("surveys")
    private ArrayList<SurveyDetailedInfo> surveys;
    /**
     * These are paging counters for the whole result; an absent key leaves each of them at 0.
     */
    @SerializedName("pageCount")
    public long pageCount;
    @SerializedName("surveyCount")
    public long surveyCount;
    @SerializedName("limit")
    public long limit;
    @SerializedName("page")
    public long page;

    /**
     * When the list is present, the parsed list itself is returned, so changing it changes this
     * builder. When the key was absent, each call makes a fresh empty list, and items added to
     * that list are not kept.
     */
    public ArrayList<SurveyDetailedInfo> getSurveys() {
        return surveys == null ? new ArrayList<SurveyDetailedInfo>() : surveys;
    }

    /**
     * A short id-and-name pair used by the category and govAgency fields. Because it is a
     * non-static inner class, each instance holds a reference to an enclosing SurveyListBuilder,
     * and Java serialization of it writes that builder too.
     */
    public class SurveyListDefaultInfo implements Serializable {
        @SerializedName("name")
        private LanguageSurveyTranslations name;
        @SerializedName("id")
        public long id;

        /**
         * Returns a fresh empty LanguageSurveyTranslations when the key is absent, so callers can
         * read translations without a null check.
         */
        public LanguageSurveyTranslations getName() {
            return name == null ? new LanguageSurveyTranslations() : name;
        }
    }

    /**
     * One survey entry with its metadata, counters and nested questions. Missing strings show as
     * "-", so a caller cannot tell a missing value from a literal "-" in the JSON.
     */
    public class SurveyDetailedInfo implements Serializable {
        @SerializedName("name")
        private LanguageSurveyTranslations name;
        @SerializedName("surveyDateList")
        private String[] surveyDateList;
        @SerializedName("actionType")
        private String actionType;
        @SerializedName("typeList")
        private String[] typeList;
        @SerializedName("channelList")
        private String[] channelList;
        @SerializedName("files")
        private String files;
        @SerializedName("authorIin")
        private String authorIin;
        @SerializedName("status")
        private String status;
        @SerializedName("mostlyAnswered")
        private String mostlyAnswered;
        @SerializedName("category")
        private SurveyListDefaultInfo category;
        @SerializedName("govAgency")
        private SurveyListDefaultInfo govAgency;
        @SerializedName("questions")
        private SurveyQuestionsInfo[] questions;
        @SerializedName("tagList")
        private String[] tagList;
        @SerializedName("resultCanPreview")
        private String resultCanPreview;
        @SerializedName("cyclePeriodType")
        private String cyclePeriodType;
        @SerializedName("cycleType")
        private String cycleType;
        /**
         * Counters and flags are primitives, so an absent key leaves 0 or false rather than null.
         */
        @SerializedName("questionCount")
        public int questionCount;
        @SerializedName("id")
        public long id;
        @SerializedName("disliked")
        public boolean disliked;
        @SerializedName("liked")
        public boolean liked;
        @SerializedName("anonymous")
        public boolean anonymous;
        @SerializedName("social")
        public boolean social;
        @SerializedName("cycle")
        public boolean cycle;
        @SerializedName("createdDate")
        public long createdDate;
        @SerializedName("endDate")
        public long endDate;
        @SerializedName("beginDate")
        public long beginDate;
        @SerializedName("participantInvited")
        public long participantInvited;
        @SerializedName("participantNotInvited")
        public long participantNotInvited;
        @SerializedName("cyclePeriod")
        public long cyclePeriod;
        /**
         * These paging fields reuse the outer names but are separate values read from inside each
         * survey object.
         */
        @SerializedName("limit")
        public long limit;
        @SerializedName("page")
        public long page;
        @SerializedName("pageCount")
        public long pageCount;
        @SerializedName("duration")
        public long duration;
        @SerializedName("participantCount")
        public long participantCount;
        @SerializedName("commentReplyCount")
        public long commentReplyCount;
        @SerializedName("resultCount")
        public long resultCount;
        @SerializedName("commentCount")
        public long commentCount;
        @SerializedName("dislikes")
        public long dislikes;
        @SerializedName("likes")
        public long likes;

        public LanguageSurveyTranslations getName() {
            return name == null ? new LanguageSurveyTranslations() : name;
        }

        public String getStatus() {
            return status == null ? "-" : status;
        }

        public String getAuthorIin() {
            return authorIin == null ? "-" : authorIin;
        }

        public String getCyclePeriodType() {
            return cyclePeriodType == null ? "-" : cyclePeriodType;
        }

        /**
         * The fallback is built through the enclosing builder instance, because
         * SurveyListDefaultInfo is an inner class of SurveyListBuilder.
         */
        public SurveyListDefaultInfo getCategory() {
            return category == null ? new SurveyListDefaultInfo() : category;
        }

        public SurveyListDefaultInfo getGovAgency() {
            return govAgency == null ? new SurveyListDefaultInfo() : govAgency;
        }

        /**
         * With an empty array fallback, loops over the result run zero times instead of failing. A
         * non-null result is the parsed array itself, not a copy.
         */
        public String[] getTagList() {
            return tagList == null ? new String[]{} : tagList;
        }

        public String getResultCanPreview() {
            return resultCanPreview == null ? "-" : resultCanPreview;
        }

        public String[] getTypeList() {
            return typeList == null ? new String[]{} : typeList;
        }

        public String[] getChannelList() {
            return channelList == null ? new String[]{} : channelList;
        }

        public String getActionType() {
            return actionType == null ? "-" : actionType;
        }

        public String getCycleType() {
            return cycleType == null ? "-" : cycleType;
        }

        public String[] getSurveyDateList() {
            return surveyDateList == null ? new String[]{} : surveyDateList;
        }

        public String getFiles() {
            return files == null ? "-" : files;
        }

        public String getMostlyAnswered() {
            return mostlyAnswered == null ? "-" : mostlyAnswered;
        }

        /**
         * Questions keep their JSON order as parsed; an absent key yields an array of length 0.
         */
        public SurveyQuestionsInfo[] getQuestions() {
            return questions == null ? new SurveyQuestionsInfo[]{} : questions;
        }
    }

    /**
     * One question of a survey together with its answers. answerCount and resultCount are separate
     * keys read as sent; nothing here checks them against answers.length.
     */
    public class SurveyQuestionsInfo implements Serializable {
        @SerializedName("name")
        private LanguageSurveyTranslations name;
        @SerializedName("answers")
        private SurveyQuestionAnswersInfo[] answers;
        @SerializedName("questionMeasure")
        private String questionMeasure;
        @SerializedName("pollId")
        private String pollId;
        @SerializedName("files")
        private String files;
        @SerializedName("countAnswerType")
        private String countAnswerType;
        @SerializedName("id")
        public long id;
        @SerializedName("surveyId")
        public long surveyId;
        @SerializedName("answerCount")
        public long answerCount;
        @SerializedName("resultCount")
        public long resultCount;
        /**
         * Both flags stay false when their key is absent.
         */
        @SerializedName("required")
        public boolean required;
        @SerializedName("multipleAnswer")
        public boolean multipleAnswer;

        public LanguageSurveyTranslations getName() {
            return name == null ? new LanguageSurveyTranslations() : name;
        }

        public String getQuestionMeasure() {
            return questionMeasure == null ? "-" : questionMeasure;
        }

        public String getPollId() {
            return pollId == null ? "-" : pollId;
        }

        public SurveyQuestionAnswersInfo[] getAnswers() {
            return answers == null ? new SurveyQuestionAnswersInfo[]{} : answers;
        }

        public String getFiles() {
            return files == null ? "-" : files;
        }

        public String getCountAnswerType() {
            return countAnswerType == null ? "-" : countAnswerType;
        }
    }

    /**
     * One answer option of a question, with its own resultCount as sent in the JSON.
     */
    public class SurveyQuestionAnswersInfo implements Serializable {
        @SerializedName("name")
        private LanguageSurveyTranslations name;
        @SerializedName("answerMeasure")
        private String answerMeasure;
        @SerializedName("files")
        private String files;
        @SerializedName("id")
        public long id;
        @SerializedName("resultCount")
        public long resultCount;

        public LanguageSurveyTranslations getName() {
            return name == null ? new LanguageSurveyTranslations() : name;
        }

        public String getAnswerMeasure() {
            return answerMeasure == null ? "-" : answerMeasure;
        }

        public String getFiles() {
            return files == null ? "-" : files;
        }
    }
}
