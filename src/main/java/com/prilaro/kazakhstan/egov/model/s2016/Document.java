/*
 * Serializable document reference with an identifier, a URL, a name and an untyped pages value.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;

public class Document implements Serializable {

    public String id;

    public String url;

    public String name;

    public Object pages;

}
