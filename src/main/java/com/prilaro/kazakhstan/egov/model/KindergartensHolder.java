/*
 * Maps string keys to lists of Kindergarten; KindergartensHolderDeserializer fills it.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.ArrayList;
import java.util.HashMap;

public class  KindergartensHolder {

    public HashMap<String, ArrayList<Kindergarten>> kindergartensMap;
}
