/*
 * Carries the fields of a login reply, among them a numeric code, a message and a ticket.
 */
package com.prilaro.kazakhstan.egov.model.activation;

import java.io.Serializable;

public class Login implements Serializable {
    public int code;
    public String message;
    public String ticket;
    public String lvl;
    public String iinbin;
}
