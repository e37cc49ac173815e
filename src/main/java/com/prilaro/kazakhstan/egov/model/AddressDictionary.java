/*
 * Plain bean for an address dictionary entry with Russian and Kazakh names and postfixes, a parent
 * reference and a type. toString picks the name that matches the device language.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class AddressDictionary {
    private long id;
    private String nameKz;
    private String nameRu;
    private String parent;
    private String postfix;
    private String postfixKz;
    private String type;

    public long getId() {
        return id;
    }

    /**
     * Takes an int that is widened into the long field, so ids outside int range cannot be set
     * here even though getId returns a long.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the Russian name; the Kazakh name has its own getter.
     */
    public String getName() {
        return this.nameRu;
    }

    public void setName(String name) {
        this.nameRu = name;
    }

    public String getNameKz() {
        return this.nameKz;
    }

    public void setNameKz(String nameKz) {
        this.nameKz = nameKz;
    }

    public String getParent() {
        return this.parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getPostfix() {
        return this.postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getPostfixKz() {
        return this.postfixKz;
    }

    public void setPostfixKz(String postfixKz) {
        this.postfixKz = postfixKz;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the Russian name only when the default locale language is "ru", in any case. Every
     * other language, English included, gets the Kazakh name, which may be null.
     */
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return getName();
        }
        return getNameKz();
    }
}
