/*
 * Gson-mapped catalog entry that exposes its order, enabled flag and server id directly. Its
 * localized name and passport text are resolved through a Context, which it passes on to the
 * nested name and passport objects.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Service implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;
	@SerializedName("order")
	private int order;
	@SerializedName("name")
	private CatalogName name;
	@SerializedName("enabled")
	private boolean enabled;
	@SerializedName("passport")
	private ServicePassport passport;
	@SerializedName("serverID")
	private String serverID;

    public int getServicePosition(){
        return order;
    }

    /**
     * name is dereferenced without a check, so a service parsed without a name throws
     * NullPointerException here.
     */
    public String getServiceName(Context context){
        return name.getName(context);
    }

    public boolean isServiceEnable(){
        return enabled;
    }

    /**
     * The text is chosen by the app's language string resource, as ServicePassport.getPassport
     * does, and not by the device locale.
     */
    public String getServicePassport(Context context){
        return passport.getPassport(context);
    }

    public String getServiceServerID(){
        return serverID;
    }
}
