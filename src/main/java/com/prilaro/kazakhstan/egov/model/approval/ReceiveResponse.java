/*
 * Reports whether a request succeeded, with a code and a localized message; toString prints all
 * three, with the code in quotes.
 */
package com.prilaro.kazakhstan.egov.model.approval;

public class ReceiveResponse {
    public boolean success;
    public String code;
    public LocalizedValues message;

    @Override
    public String toString() {
        return "ReceiveResponse{" +
                "success=" + success +
                ", code='" + code + '\'' +
                ", message=" + message +
                '}';
    }
}
