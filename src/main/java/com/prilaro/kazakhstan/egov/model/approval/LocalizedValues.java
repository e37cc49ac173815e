/*
 * Adds nothing to MultiLanguageName and only gives it a distinct type name.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import com.prilaro.kazakhstan.egov.model.MultiLanguageName;

public class LocalizedValues extends MultiLanguageName {
}
