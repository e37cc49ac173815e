/*
 * Holds document search criteria: flags for generated and uploaded documents, a document type, and
 * a start and end date.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import java.io.Serializable;
import java.util.Calendar;

public class DocumentFilter implements Serializable {
    public boolean generated;
    public boolean uploaded;
    public ElectronicStorageDocumentType documentType;
    public Calendar startCalendar;
    public Calendar endCalendar;
}
