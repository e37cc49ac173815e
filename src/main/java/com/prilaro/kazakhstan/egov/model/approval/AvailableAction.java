/*
 * Groups one offered action with the XML documents to sign for it and the confirmation types
 * allowed.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import java.io.Serializable;
import java.util.ArrayList;

public class AvailableAction implements Serializable {
    public ArrayList<XmlForSign> xmlForSigns;
    public ArrayList<ConfirmType> confirmTypes;
    public Action action;
}
