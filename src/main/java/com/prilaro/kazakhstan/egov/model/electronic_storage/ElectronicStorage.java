/*
 * Holds storage usage figures: used, free and the maximum document size.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import java.io.Serializable;

public class ElectronicStorage implements Serializable {
    public int used;
    public int free;
    public int maxDocumentSize;
}
