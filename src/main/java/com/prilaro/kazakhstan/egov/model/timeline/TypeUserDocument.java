/*
 * Timeline entry describing an issued document; isPassport compares the non-null Russian type text
 * to a fixed label.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

public class TypeUserDocument extends BaseInfoType{

	public MultiLanguageText documentType;
	
	public boolean isPassport() {
		return documentType.ruText.equals("ПАСПОРТ РК");
	}
	
	public String number;
	public boolean isBeginDate;
	public MultiLanguageText issueOrgName;

}
