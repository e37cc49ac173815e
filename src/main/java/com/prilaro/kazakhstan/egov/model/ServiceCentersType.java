package com.prilaro.kazakhstan.egov.model;

import android.util.Log;

import com.prilaro.kazakhstan.egov.fragment.sr06.SelectCHS;

import java.io.Serializable;
import java.util.Locale;

/**
 * Service center shown on the map or list through Mapable. Coordinates are stored as strings and
 * parsed again on every call.
 */
public class ServiceCentersType implements Serializable, SelectCHS.Mapable {
	private static final long serialVersionUID = 8543624088459591989L;
	private int id;
	private String nameRu;
	private String nameKz;
	private String code;
	private String addressKz;
	private String addressRu;
	private String shortAddressRu;
	private String shortAddressKz;
	private String latitude;
	private String longitude;


	public ServiceCentersType() {
	}



	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}



	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}



	/**
	 * @return the nameRu
	 */
	public String getNameRu() {
		return nameRu;
	}



	/**
	 * @param nameRu the nameRu to set
	 */
	public void setNameRu(String nameRu) {
		this.nameRu = nameRu;
	}



	/**
	 * @return the nameKz
	 */
	public String getNameKz() {
		return nameKz;
	}



	/**
	 * @param nameKz the nameKz to set
	 */
	public void setNameKz(String nameKz) {
		this.nameKz = nameKz;
	}



	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}



	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}



	/**
	 * @return the adressKz
	 */
	public String getAdressKz() {
		return addressKz;
	}



	/**
	 * @param adressKz the adressKz to set
	 */
	public void setAdressKz(String adressKz) {
		this.addressKz = adressKz;
	}



	/**
	 * @return the adressRu
	 */
	public String getAdressRu() {
		return addressRu;
	}



	/**
	 * @param adressRu the adressRu to set
	 */
	public void setAdressRu(String adressRu) {
		this.addressRu = adressRu;
	}



	/**
	 * @return the shortAdressRu
	 */
	public String getShortAdressRu() {
		return shortAddressRu;
	}



	/**
	 * @param shortAdressRu the shortAdressRu to set
	 */
	public void setShortAdressRu(String shortAdressRu) {
		this.shortAddressRu = shortAdressRu;
	}



	/**
	 * @return the shortAdressKz
	 */
	public String getShortAdressKz() {
		return shortAddressKz;
	}



	/**
	 * @param shortAdressKz the shortAdressKz to set
	 */
	public void setShortAdressKz(String shortAdressKz) {
		this.shortAddressKz = shortAdressKz;
	}



	/**
	 * @return the latitute
	 */
	public String getLatitute() {
		return latitude;
	}



	/**
	 * @param latitute the latitute to set
	 */
	public void setLatitude(String latitute) {
		this.latitude = latitute;
	}



	/**
	 * @return the ovs_longitude
	 */
	public String getLongitude() {
		return longitude;
	}



	/**
	 * @param ovs_longitude the ovs_longitude to set
	 */
	public void setLongitude(String ovs_longitude) {
		this.longitude = ovs_longitude;
	}

	/**
	 * В зависимости от выбранного интерфейса будет показываться название
	 * @return 
	 */
	@Override
	public String toString() {
		// A Russian device language shows the Russian name. Any other language, English included,
		// gets the Kazakh name.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
			return getNameRu();
		} else {
			return getNameKz();
		}
	}

	@Override
	public double getLongCoordinate() {
		// Every plain space is removed, so "76. 95" parses as 76.95. A null or non-numeric value
		// throws.
		return Double.parseDouble(longitude.trim().replace(" ", ""));
	}

	@Override
	public double getLatCoordinate() {
		if(latitude.contains("52.3122")){
			String s = "";
			Log.v("s",s);
		}
		// Non-breaking spaces become plain spaces first, because trim only strips characters up to
		// U+0020. Spaces inside the number are kept.
		return Double.parseDouble(latitude.replace('\u00a0', ' ').trim());
	}

	@Override
	public String getTitle() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
			return getNameRu();
		} else {
			return getNameKz();
		}
	}

	@Override
	public String getDescription() {
		// The description is the full address, not the short one, and follows the same language
		// rule as the title.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
			return getAdressRu();
		} else {
			return getAdressKz();
		}
	}

	@Override
	public int getIdentifier() {
		return getId();
	}
}
