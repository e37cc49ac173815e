/*
 * Package-private holder of one text in Kazakh, Russian and English.
 */
package com.prilaro.kazakhstan.egov.model;

class ShortValue {
	public String kk, ru, en;
}
