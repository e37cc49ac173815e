/*
 * Response carrying a list of categories and an accompanying info block.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.ArrayList;

public class CategoriesResponse {

    public ArrayList<Category> kategors;

    public BaseInfo info;


}
