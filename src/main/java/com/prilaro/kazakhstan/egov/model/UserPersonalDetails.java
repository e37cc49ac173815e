/*
 * Mirrors a nested JSON response: info holds person, and person holds registryAddress. In the
 * address, country, region and district are objects carrying a name, while city, street, building,
 * flat and housing are plain strings. All four nested types are non-static inner classes, so each
 * keeps a reference to a UserPersonalDetails instance that Java serialization writes along with
 * it. Any level may be null if the JSON omits it.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPersonalDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("info")
    public UserPersonalDetailsInfo info;

    public class UserPersonalDetailsInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("person")
        public PersonData person;
    }

    public class PersonData implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("registryAddress")
        public RegistryAddress registryAddress;
    }

    public class RegistryAddress implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("country")
        public AddressDetails country;
        @SerializedName("region")
        public AddressDetails region;
        @SerializedName("district")
        public AddressDetails district;
        @SerializedName("city")
        public String city;
        @SerializedName("street")
        public String street;
        @SerializedName("building")
        public String building;
        @SerializedName("flat")
        public String flat;
        @SerializedName("housing")
        public String housing;
    }

    /**
     * Wraps only a name string and is reused for the country, region and district levels.
     */
    public class AddressDetails implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("name")
        public String name;
    }
}
