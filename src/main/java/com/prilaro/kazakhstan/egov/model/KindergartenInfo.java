/*
 * Holds study languages, privileges and kindergartens, and supplies the Gson instance needed to
 * parse them.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class KindergartenInfo implements Serializable {

    public ArrayList<KindergartenStudyLanguage> studyLanguages;
    public ArrayList<KindergartenPrivilege> priveleges;
    public KindergartensHolder kindergardens;



    /**
     * Registers KindergartensHolderDeserializer so the kindergardens field is read from a JSON
     * object of arrays; each call builds a new Gson.
     */
    public static Gson getDeserializer(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(KindergartensHolder.class, new KindergartensHolderDeserializer());
        Gson gson = gsonBuilder.create();
        return gson;
    }
}
