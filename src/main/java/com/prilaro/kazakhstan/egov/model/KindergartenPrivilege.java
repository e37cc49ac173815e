/*
 * Privilege entry with a signable flag, a code, two names and untyped required documents.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class KindergartenPrivilege {

    public boolean signable;
    public String code;
    public String nameRu;
    public String nameKk;
    public Object requiredDocuments;

    /**
     * Returns nameRu for an ru default locale, otherwise nameKk.
     */
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKk;
    }

    /**
     * Classifies by exact string equality: "4" for orphans, "2" for children of disabled parents
     * and "3" for guardianship, so "04" matches none of them.
     */
    public boolean isForOrphans() {
        return code.equals("4");
    }

    public boolean isChildrenOfDisabled() {
        return code.equals("2");
    }

    public boolean isUnderGuardianship() {
        return code.equals("3");
    }
}
