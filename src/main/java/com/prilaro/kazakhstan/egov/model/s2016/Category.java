/*
 * Serializable category with a name and a code; its text form is the name alone.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;

public class Category implements Serializable {

    public String nameKateg;

    public String kodeKateg;

    public String toString() {
        return nameKateg;
    }
}
