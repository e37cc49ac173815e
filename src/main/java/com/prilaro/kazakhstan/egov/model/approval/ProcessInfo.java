/*
 * Holds a process's state, its declarant and the actions available next; the Object and
 * ArrayList<Object> fields keep whatever generic maps and lists the parser produces.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import java.util.ArrayList;

public class ProcessInfo {
    public String declarantUin;
    public ArrayList<Object> declarationInfos;
    public Object status;
    public ArrayList<AvailableAction> availableActions;
    public boolean statusAvailability;
    public ArrayList<Object> attachmentLinks;
    public Object statusLink;
    public Object extraLink;
}
