/*
 * Gson model of an application request's state, with private m-prefixed fields exposed through
 * getters, some of them also with setters. Nested types model the parts: ProcessInfo lists
 * approval processes and their ApprovalsInfo entries, StatusGo carries a code and a StatusGoName
 * that picks a language, and Eds holds signature certificate data of which only the organization
 * is readable. All nested classes are inner, non-static classes. RequestSerializedApplication and
 * RequestStateComplete extend this class.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;
import java.util.Locale;

public class RequestState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as the nested Eds class below, not the separate EDS type used elsewhere in this
	 * package.
	 */
	@SerializedName("eds")
	private Eds mEds;

	@SerializedName("status")
	private RequestStatus mStatus;

	@SerializedName("statusGo")
	private StatusGo statusGo;

	@SerializedName("resultsForDownload")
	private DownloadableResult[] mResultsForDownload;

	/**
	 * A boxed Long, so a missing date stays null instead of becoming 0.
	 */
	@SerializedName("updatedDate")
	private Long mUpdatedDate;

	@SerializedName("nameKz")
	private String mNameKz;

	@SerializedName("nameRu")
	private String mNameRu;

	@SerializedName("applicationCode")
	private String mApplicationCode;

	@SerializedName("declarantName")
	private String mDeclarantName;

	@SerializedName("declarantIdentificationNumber")
	private String mDeclarantIdentificationNumber;

	/**
	 * Like statusGo and paymentInformation, this has a getter but no setter, so only
	 * deserialization fills it.
	 */
	@SerializedName("approvalProcessInfos")
	private ProcessInfo[] approvalProcessInfos;

	@SerializedName("paymentInformation")
	private PaymentInformation paymentInformation;

	public RequestStatus getStatus() {
		return mStatus;
	}

	public void setStatus(RequestStatus status) {
		mStatus = status;
	}

	public String getDeclarantIdentificationNumber() {
		return mDeclarantIdentificationNumber;
	}

	public void setDeclarantIdentificationNumber(String declarantIdentificationNumber) {
		mDeclarantIdentificationNumber = declarantIdentificationNumber;
	}

	public String getDeclarantName() {
		return mDeclarantName;
	}

	public void setDeclarantName(String declarantName) {
		mDeclarantName = declarantName;
	}

	public String getApplicationCode() {
		return mApplicationCode;
	}

	public void setApplicationCode(String applicationCode) {
		mApplicationCode = applicationCode;
	}

	public String getNameRu() {
		return mNameRu;
	}

	public void setNameRu(String nameRu) {
		mNameRu = nameRu;
	}

	public String getNameKz() {
		return mNameKz;
	}

	public void setNameKz(String nameKz) {
		mNameKz = nameKz;
	}

	/**
	 * May return null when the response left updatedDate out.
	 */
	public Long getUpdatedDate() {
		return mUpdatedDate;
	}

	public void setUpdatedDate(Long updatedDate) {
		mUpdatedDate = updatedDate;
	}

	public DownloadableResult[] getResultsForDownload() {
		return mResultsForDownload;
	}

	public void setResultsForDownload(DownloadableResult[] resultsForDownload) {
		mResultsForDownload = resultsForDownload;
	}
	public StatusGo getStatusGo() {
		return statusGo;
	}

	public ProcessInfo[] getApprovalProcessInfos() {
		return this.approvalProcessInfos;
	}

	public PaymentInformation getPaymentInformation() {
		return paymentInformation;
	}

	/**
	 * Gson matches the approval status text to these constant names.
	 */
	public enum ApprovalProcessStatus {
		APPROVED,
		WAIT_FOR_APPROVAL,
		CANCELED
	}

	public class ProcessInfo implements Serializable {

		@SerializedName("name")
		public LanguageName name;

		@SerializedName("requestNumber")
		private String requestNumber;

		@SerializedName("status")
		private ApprovalProcessStatus status;

		@SerializedName("approvals")
		public ApprovalsInfo[] approvals;

		/**
		 * Null becomes "" so callers need no check, while getStatus below may still return null.
		 */
		public String getRequestNumber() {
			return requestNumber == null ? "" : requestNumber;
		}

		public ApprovalProcessStatus getStatus() {
			return status;
		}

		/**
		 * Every getter here maps a null field to "", so display code can use the values directly.
		 */
		public class ApprovalsInfo implements Serializable {

			@SerializedName("uin")
			private String uin;

			@SerializedName("status")
			private String status;

			@SerializedName("name")
			private String name;

			public String getUin() {
				return uin == null ? "" : uin;
			}

			public String getStatus() {
				return status == null ? "" : status;
			}

			public String getName() {
				return name == null ? "" : name;
			}
		}
	}

	public class StatusGo implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("code")
		private String code;

		@SerializedName("name")
		private StatusGoName name;

		/**
		 * Parses the string code, so "002" yields 2; a null or non-numeric code throws
		 * NumberFormatException.
		 */
		public int getCode() {
			return Integer.parseInt(code);
		}

		/**
		 * Only the exact string "002" maps to the found text; any other code, including "2", gives
		 * notfound, and code must be non-null.
		 */
		public String getCodeAsString(Context context) {
			String codeAsString;
			if (code.equals("002")) {
				codeAsString = context.getString(R.string.found);
			} else
				codeAsString = context.getString(R.string.notfound);
			return codeAsString;
		}

		/**
		 * Delegates to StatusGoName, so the text follows the device locale; name must be set.
		 */
		@Override
		public String toString() {
			return name.toString();
		}
	}

	public class StatusGoName implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("kk")
		private String kk;

		@SerializedName("ru")
		private String ru;

		@SerializedName("en")
		private String en;

		@Override
		public String toString() {
			String name;
			// Uses the device locale, not the app resource; any language other than English or
			// Russian returns kk, which may be null.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN")) {
				name = en;
			} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
				name = ru;
			} else {
				name = kk;
			}

			return name;
		}
	}

	/**
	 * Only organization has a getter, defaulting to ""; the other fields have no accessor in this
	 * class.
	 */
	public class Eds implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("fullName")
		private String fullName;

		@SerializedName("bin")
		private String bin;

		@SerializedName("organization")
		private String organization;

		/**
		 * Primitive longs, so missing dates read as 0.
		 */
		@SerializedName("createdDate")
		private long createdDate;

		@SerializedName("endedDate")
		private long endedDate;

		@SerializedName("iin")
		private String iin;

		@SerializedName("issuer")
		private String issuer;

		@SerializedName("status")
		private String status;

		public String getOrganization() {
			return organization != null ? organization : "";
		}
	}
}
