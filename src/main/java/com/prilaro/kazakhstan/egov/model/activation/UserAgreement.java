/*
 * Holds the same agreement content in two forms, as HTML and as plain text.
 */
package com.prilaro.kazakhstan.egov.model.activation;

public class UserAgreement {
    public String html;
    public String text;
}
