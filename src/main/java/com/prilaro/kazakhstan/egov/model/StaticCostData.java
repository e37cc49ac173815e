/*
 * Serializable wrapper around a single cost data string.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class StaticCostData implements Serializable {
	public String data;
}
