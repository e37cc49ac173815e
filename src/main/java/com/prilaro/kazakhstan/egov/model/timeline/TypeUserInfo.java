/*
 * Timeline entry adding a multilingual birthplace to the base fields.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

public class TypeUserInfo extends BaseInfoType{
	
	public MultiLanguageText birthPlace;

}
