/*
 * Reply wrapping a list of coded items under the field named value.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.ArrayList;

public class ItemsResponse {

    public ArrayList<Item> value;
}
