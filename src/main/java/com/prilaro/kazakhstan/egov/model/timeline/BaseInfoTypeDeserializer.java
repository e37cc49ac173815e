/*
 * Gson deserializer that picks the concrete timeline entry class from the JSON "type" string and
 * fills that class from the same JSON. It reads the type name and compares it against the enum
 * constants' names in a chain of checks. It then hands the whole object to a plain Gson for the
 * chosen subclass. Names that match no branch produce null rather than an error.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BaseInfoTypeDeserializer  implements JsonDeserializer<BaseInfoType>{

	@Override
	public BaseInfoType deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		// The object must carry a "type" field, and its string decides the subclass; for example
		// "USER_CLINIC" leads to TypeUserClinic.
		JsonElement jsonType = json.getAsJsonObject().get("type");
        String type = jsonType.getAsString();

        // This plain Gson has no adapter registered, so it fills the subclass by reflection,
        // including the inherited type and private date fields.
        Gson gson = new Gson();
        BaseInfoType typeModel = null;
        
        Type classDesertializeTo=null;
        if (TimelineDataType.USER_INFO.toString().equals(type)) {            
        	classDesertializeTo=TypeUserInfo.class;
        } 
        else if (TimelineDataType.USER_CHILDREN.toString().equals(type)) {    
        	classDesertializeTo=TypeUserChildren.class;
        }
        else if (TimelineDataType.USER_DOCUMENT.toString().equals(type)) {    
        	classDesertializeTo=TypeUserDocument.class;
        }
        else if (TimelineDataType.USER_INDIVIDUAL_ENTREPRENEUR.toString().equals(type)) {    
        	classDesertializeTo=TypeUserIndividualEntrepreneur.class;
        }
        else if (TimelineDataType.USER_CLINIC.toString().equals(type)) {    
        	classDesertializeTo=TypeUserClinic.class;
        }
        else if (TimelineDataType.USER_MARRIAGE.toString().equals(type)) {    
        	classDesertializeTo=TypeUserMarriage.class;
        }
        else if (TimelineDataType.USER_PP_CREATED.toString().equals(type)) {    
        	classDesertializeTo=TypeUserPPCreated.class;
        }
        else if (TimelineDataType.USER_DRIVER_LICENSE.toString().equals(type)) {    
        	classDesertializeTo=TypeUserDriverLicense.class;
        }
        else if (TimelineDataType.USER_TECH_INSPECTION.toString().equals(type)) {    
        	classDesertializeTo=TypeUserTechInspection.class;
        }
        else if (TimelineDataType.USER_MBC_CREATED.toString().equals(type)) {    
        	classDesertializeTo=TypeUserMBCCreated.class;
        }
        else if (TimelineDataType.USER_PEP_CREATED.toString().equals(type)) {    
            classDesertializeTo=TypeUserPepCreated.class;
        }
        else if (TimelineDataType.USER_ACCOMMODATION_QUEUE.toString().equals(type)) {    
            classDesertializeTo=TypeUserAccomodationQueue.class;
        }
        // Unknown types leave the target null, so the caller receives a null entry in place of a
        // typed object.
        if(classDesertializeTo!=null)
            typeModel = gson.fromJson(json, classDesertializeTo);
		
		return typeModel;
	}
	
}
