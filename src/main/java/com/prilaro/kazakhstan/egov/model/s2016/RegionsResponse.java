/*
 * Reply carrying a list of regions and an accompanying info block.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.ArrayList;

public class RegionsResponse {

    public ArrayList<Region> regions;

    public BaseInfo info;

}
