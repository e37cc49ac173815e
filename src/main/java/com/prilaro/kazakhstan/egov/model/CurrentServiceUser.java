/*
 * Object tree for the current service user. It holds availability with a message, roles, a uin,
 * and an info block with an organization and a person record. The person record carries names,
 * status, age, documents, citizenship, nationality and two addresses. DocumentType and
 * RegistryAddress provide display text through toString.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;
import java.util.Locale;

public class CurrentServiceUser implements Serializable {

    private static final long serialVersionUID = 1L;
    public Availability availability;
    public Info info;
    public String[] roles;
    public String uin;

    /**
     * The nested classes are inner, not static, so each instance belongs to an enclosing
     * CurrentServiceUser instance.
     */
    public class Availability implements Serializable {
        public boolean available;
        public String message;
    }

    public class Info implements Serializable {
        public Person person;
        public String organization;

    }

    public class Person implements Serializable {
        public String status;
        public String iin;
        public boolean capable;
        public boolean hasActualDocuments;
        public Documents[] documents;
        public String statusCode;
        public Name name;
        public long dateOfBirth;
        public long currentAge;
        public String fullName;
        public Nationality citizenship;
        public Documents[] actualDocuments;
        public String gender;
        public RegistryAddress registryAddress;
        public Nationality nationality;
        public RegistryAddress birthAddress;
    }

    public class Documents implements Serializable {
        public DocumentType issueOrganization;
        public DocumentType documentType;
        public DocumentType status;
        public long beginDate;
        public long endDate;
        public String number;
        public String series;
        public boolean actual;
        public Name name;
        public String giveToPersonDate;
        public long birthDate;
        public String invalidityDate;
        public Nationality documentInvalidity;

    }

    public class DocumentType implements Serializable {
        public String code;
        public String nameRu;
        public String nameKz;
        public long changeDate;

        @Override
        public String toString() {
            // Returns the Russian name only when the default language is ru, ignoring case. Every
            // other locale, English included, gets nameKz, which may be null.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
                return nameRu;
            } else {
                return nameKz;
            }
        }
    }

    public class RegistryAddress implements Serializable {
        public String flat;
        public String housing;
        public String building;
        public Nationality country;
        public Nationality district;
        public MultiLanguageName invalidityReason;
        public String city;
        public long yearsOfResidence;
        public Nationality region;
        public String street;

        @Override
        public String toString() {
            // Null parts print as the text null. For example, city Astana, street Abay and
            // building 10 give "Astana, Abay 10". Flat, housing, region and the other fields are
            // left out.
            return String.format("%s, %s %s", city, street, building);
        }
    }
}
