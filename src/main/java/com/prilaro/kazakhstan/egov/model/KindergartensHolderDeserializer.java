/*
 * Gson deserializer that turns a JSON object into a KindergartensHolder whose map keeps each key's
 * array as a list of Kindergarten.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class KindergartensHolderDeserializer implements JsonDeserializer<KindergartensHolder> {

    @Override
    public KindergartensHolder deserialize(JsonElement json, Type typeOfT,
                                           JsonDeserializationContext context) throws JsonParseException {


        KindergartensHolder kindergartensHolder = new KindergartensHolder();
        // The element is written back to text and parsed by a fresh default Gson, not through
        // context, so adapters registered on the calling Gson do not apply to the inner values.
        String kindergartensStr = json.toString();

        // The anonymous TypeToken subclass keeps the full generic map type at runtime, which
        // erasure would otherwise lose; for example, {"A":[{},{}]} becomes key "A" with a
        // two-element list.
        Type type = new TypeToken<HashMap<String, ArrayList<Kindergarten>>>() {
        }.getType();
        HashMap<String, ArrayList<Kindergarten>> myMap = new Gson().fromJson(kindergartensStr, type);
        kindergartensHolder.kindergartensMap = myMap;

        return kindergartensHolder;
    }

}
