/*
 * Plain model of a finished request, filled by field name, with helpers that pick localized names.
 * toString chooses the request name from the device locale, while getName chooses a download's
 * name from the app's language resource. GetUrl, GetDownloadsLength and getName all index
 * resultsForDownload, which must be set first.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.prilaro.kazakhstan.egov.R;

import java.util.Locale;

public class RequestCompleteInformationDictionary {
	public boolean completed;
	public long updatedDate;
	public long appCreationDate;
	public String recipientUin;
	public String recipientFullName;
	public String applicationCode;
	public String status;
	public String declarantName;
	public String declarantIdentificationNumber;
	public String approvals;
	public String availableActions;
	public String paymentInformation;
	public String nameRu;
	public String nameKz;
	public String declaration;
	public String operatorName;
	public String operatorIin;
	public StatusGo statusGo;
	public EDS eds;
	public ResultsForDownload[] resultsForDownload;
	/**
	 * It is static and not final, so an assignment anywhere changes it for every instance.
	 */
	public static String ErrorCode = "TECH_ERROR";
	
	@Override
	public String toString() {
		String name; 
		// Returns "" only when nameKz is null and the Russian branch was not taken; a non-Russian
		// locale never falls back to nameRu.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && nameRu != null) {
			name = nameRu;
		} else if (nameKz != null){
			name = nameKz;	
		} else {
			name = "";
		}
            
		return name;
	}

	/**
	 * i must lie between 0 and GetDownloadsLength() - 1.
	 */
	public String GetUrl(int i) {
		return resultsForDownload[i].url;
	}

	public int GetDownloadsLength() {
		return resultsForDownload.length;
	}

	// A generic name wins; otherwise the name in the app language, falling back to Kazakh.
	public String getName(Context context, int i) {
		String name;
		if (resultsForDownload[i].name != null) {
			name = resultsForDownload[i].name;
		} else if (context.getString(R.string.language).equalsIgnoreCase("en") && resultsForDownload[i].nameEn != null) {
			name = resultsForDownload[i].nameEn;
		} else if (context.getString(R.string.language).equalsIgnoreCase("ru") && resultsForDownload[i].nameRu != null) {
			name = resultsForDownload[i].nameRu;
		} else {
			// The Kazakh fallback may itself be null.
			name = resultsForDownload[i].nameKk;
		}

		return name;
	}

}
