/*
 * Timeline entry adding a multilingual name to the base fields.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

public class TypeUserIndividualEntrepreneur extends BaseInfoType{

	public MultiLanguageText name;
	
}
