/*
 * Package-private holder of two error message strings, one with a KZ suffix and one with RU.
 */
package com.prilaro.kazakhstan.egov.model;

class ErrorMessageResponses {

    public String errorMsgResponseKZ;
    public String errorMsgResponseRU;

}
