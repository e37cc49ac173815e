/*
 * Pairs an action code, chosen from a fixed set of values, with its name in several languages.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import com.prilaro.kazakhstan.egov.model.MultiLanguageName;

public class Action {
    public enum ActionCode {
        AGREE, REJECT, CONTINUE_WITH_PAYMENT, CONTINUE_WITHOUT_PAYMENT, PAY
    }

    public ActionCode code;
    public MultiLanguageName name;
}
