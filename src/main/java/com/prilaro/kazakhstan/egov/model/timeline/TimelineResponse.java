/*
 * Holds response info and the list of timeline entries, and builds the Gson needed to read them.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class TimelineResponse implements Serializable {
	
	public ResponseInfo responseInfo;
	public ArrayList<BaseInfoType> timelineInfo;
		
	public static Gson getDeserializer() {
			GsonBuilder gsonBuilder=new GsonBuilder();
			
	        // Registering the adapter routes each list element through BaseInfoTypeDeserializer,
	        // which yields subclass instances.
	        gsonBuilder.registerTypeAdapter(BaseInfoType.class, new BaseInfoTypeDeserializer());
	        
	        Gson gson=gsonBuilder.create();
	        return gson;
		}
	
}
