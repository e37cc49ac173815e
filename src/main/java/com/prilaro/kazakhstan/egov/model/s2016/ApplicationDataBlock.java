/*
 * Serializable set of document blocks for one application: eight single named slots, each null
 * until assigned, plus two lists.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplicationDataBlock implements Serializable{

    public DocumentDataBlock zayavlenie;
    public DocumentDataBlock anketa;
    public DocumentDataBlock foto;
    public DocumentDataBlock certificateOfTest;
    public DocumentDataBlock zaklOcenki;
    public DocumentDataBlock certificateOfHealth;
    public DocumentDataBlock posluzhnoi;
    public DocumentDataBlock copyTrudDoc;

    /**
     * Both lists start empty, so callers can add items without first checking for null.
     */
    public ArrayList<DocumentDataBlock> educationDocs = new ArrayList<>();
    public ArrayList<DocumentDataBlock> orherDocs = new ArrayList<>();
}
