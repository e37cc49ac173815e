/*
 * Holds the properties found by a lookup, each with ownership strings, an owner UIN list and a
 * structured address. Every getter turns a missing value into an empty one: null strings become
 * empty strings, null arrays become zero-length arrays, and a null address becomes a new
 * PropertyAddressInfo whose getters all return empty strings, so callers need no null checks.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PropertyDataBuilder implements Serializable {
	@SerializedName("foundProperties")
	private PropertyDataInfo[] foundProperties;

	public class PropertyDataInfo implements Serializable {
		@SerializedName("addressString")
		private String addressString;
		@SerializedName("ownershipType")
		private String ownershipType;
		@SerializedName("ownershipForm")
		private String ownershipForm;
		@SerializedName("ownershipContent")
		private String ownershipContent;
		@SerializedName("ownerUinList")
		private String[] ownerUinList;
		@SerializedName("address")
		private PropertyAddressInfo address;

		public String getAddressString() {
			return addressString == null ? "" : addressString;
		}

		public String getOwnershipType() {
			return ownershipType == null ? "" : ownershipType;
		}

		public String getOwnershipForm() {
			return ownershipForm == null ? "" : ownershipForm;
		}

		public String getOwnershipContent() {
			return ownershipContent == null ? "" : ownershipContent;
		}

		public String[] getOwnerUinList() {
			return ownerUinList == null ? new String[0] : ownerUinList;
		}

		public PropertyAddressInfo getAddress() {
			// A fresh PropertyAddressInfo is created on each call while address is null, so two
			// calls return different objects and nothing is stored back into the field.
			return address == null ? new PropertyAddressInfo() : address;
		}

		/**
		 * Delegates to getAddressString, so a property with no address string prints as an empty
		 * string rather than null.
		 */
		@Override
		public String toString() {
			return getAddressString();
		}
	}

	public class PropertyAddressInfo implements Serializable {
		@SerializedName("regionCode")
		private String regionCode;
		@SerializedName("regionName")
		private String regionName;
		@SerializedName("districtCode")
		private String districtCode;
		@SerializedName("streetName")
		private String streetName;
		@SerializedName("buildingNumber")
		private String buildingNumber;
		@SerializedName("flatNumber")
		private String flatNumber;
		@SerializedName("rka")
		private String rka;

		public String getRegionCode() {
			return regionCode == null ? "" : regionCode;
		}

		public String getRegionName() {
			return regionName == null ? "" : regionName;
		}

		public String getDistrictCode() {
			return districtCode == null ? "" : districtCode;
		}

		public String getStreetName() {
			return streetName == null ? "" : streetName;
		}

		public String getBuildingNumber() {
			return buildingNumber == null ? "" : buildingNumber;
		}

		public String getFlatNumber() {
			return flatNumber == null ? "" : flatNumber;
		}

		public String getRka() {
			return rka == null ? "" : rka;
		}
	}

	/**
	 * Returns a new zero-length array on each call when the JSON had no foundProperties, letting
	 * callers loop without a null check.
	 */
	public PropertyDataInfo[] getFoundProperties() {
		return foundProperties == null ? new PropertyDataInfo[0] : foundProperties;
	}
}
