/*
 * Serializable region with a code and Kazakh and Russian names; its text form is the Russian name
 * only under a Russian default locale.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;
import java.util.Locale;

public class Region implements Serializable {

    public String kodeRegion;

    public String nameRegionKz;

    public String nameRegionRu;

    @Override
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRegionRu : nameRegionKz;
    }
}
