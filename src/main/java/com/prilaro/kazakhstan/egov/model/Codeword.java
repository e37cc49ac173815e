package com.prilaro.kazakhstan.egov.model;

/**
 * No Gson annotations, so the fields map by their own names, and isExists reads as false when its
 * key is absent.
 */
public class Codeword {

    /**
     * Кодовое слово.
     */
    public String codeword;

    /**
     * Кодовое слово существует?
     */
    public boolean isExists;
}
