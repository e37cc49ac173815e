/*
 * Gson-mapped list of social statuses with a subscription flag and a last-modified timestamp,
 * which it can render as a day.month.year string.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SocialStatusesInfo extends BaseRefreshData
{
	@SerializedName("id")
	public long id;

	@SerializedName("isSubscriptionExist")
	public boolean isSubscriptionExist;

	@SerializedName("socialStatusList")
	public SocialStatus[] socialStatusList;

	@SerializedName("lastModifiedDate")
	public long lastModifiedDate;

	/**
	 * A timestamp of 0 counts as unset and yields an empty string. Any other value is read as
	 * epoch milliseconds and formatted in the default locale and time zone; for example,
	 * 1000000000000 gives 09.09.2001 in UTC.
	 */
	public String getFormatedLastModifiedDate()
	{
		String date = "";
		if (this.lastModifiedDate == 0)
			return date;
		else
		{
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
			date = formatter.format(new Date(this.lastModifiedDate));

			return date;
		}
	}
}
