/*
 * Timeline entry adding a multilingual zags value, a partner name and an act number.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

public class TypeUserMarriage extends BaseInfoType{
	
	public MultiLanguageText zags;
	public String partnerName;
	public String actNumber;

}
