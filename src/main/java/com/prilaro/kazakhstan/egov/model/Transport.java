package com.prilaro.kazakhstan.egov.model;

/**
 * Element of the transport list; the service sends the same JSON as for {@link AutoInfo}.
 */
public class Transport extends AutoInfo {

    private static final long serialVersionUID = 1L;
}
