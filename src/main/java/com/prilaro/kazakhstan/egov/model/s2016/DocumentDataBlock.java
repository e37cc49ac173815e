/*
 * Serializable description of one file: its identifier, its name and its sheet count, held as an
 * unbounded integer.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;
import java.math.BigInteger;

public class DocumentDataBlock implements Serializable {

    public BigInteger numberOfSheets;
    public String fileName;

    public String fileID;

}
