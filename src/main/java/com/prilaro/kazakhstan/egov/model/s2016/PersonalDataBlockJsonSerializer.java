/*
 * Gson serializer that writes a PersonalDataBlock as a JSON object with fixed keys in field order.
 * It formats the four Date fields as yyyy-MM-dd strings through DateUtils. All other fields go
 * through the serialization context, so they receive Gson's normal handling. A null date is added
 * as a null member rather than being formatted.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.prilaro.kazakhstan.egov.utils.DateUtils;

import java.lang.reflect.Type;

public class PersonalDataBlockJsonSerializer implements JsonSerializer<PersonalDataBlock> {

    @Override
    public JsonElement serialize(PersonalDataBlock personalDataBlock, Type type, JsonSerializationContext jsonSerializationContext) {
        // Builds the object key by key so that dates can be written with a date-only pattern
        // instead of Gson's default Date handling.
        JsonObject object = new JsonObject();
        // The context turns a null documentType into a JSON null; the other plain fields below are
        // handled the same way.
        object.add("documentType", jsonSerializationContext.serialize(personalDataBlock.documentType));
        object.add("docNumber", jsonSerializationContext.serialize(personalDataBlock.docNumber));
        object.add("docSeries", jsonSerializationContext.serialize(personalDataBlock.docSeries));
        // Checks for null first, because calling getTime on a null date would throw; a non-null
        // date is passed as epoch milliseconds with a four-digit year, two-digit month and
        // two-digit day pattern.
        object.add("docDateIssue",
                personalDataBlock.docDateIssue == null ?
                        null :
                        jsonSerializationContext.serialize(DateUtils.getFormattedDate(personalDataBlock.docDateIssue.getTime(), "yyyy-MM-dd")));
        object.add("docDateExpiration",
                personalDataBlock.docDateExpiration == null ?
                        null :
                        jsonSerializationContext.serialize(DateUtils.getFormattedDate(personalDataBlock.docDateExpiration.getTime(), "yyyy-MM-dd")));
        object.add("docIssueOrganization", jsonSerializationContext.serialize(personalDataBlock.docIssueOrganization));
        object.add("docSignInvalidity", jsonSerializationContext.serialize(personalDataBlock.docSignInvalidity));
        // Formats the invalidity date with the same null rule and pattern as the other dates,
        // although the sample keeps this field null.
        object.add("docDateInvalidity",
                personalDataBlock.docDateInvalidity == null ?
                        null :
                        jsonSerializationContext.serialize(DateUtils.getFormattedDate(personalDataBlock.docDateInvalidity.getTime(), "yyyy-MM-dd")));
        // Applies the same rule as the other dates with the condition reversed; the output is
        // identical.
        object.add("dateOfBirth",
                personalDataBlock.dateOfBirth != null ?
                        jsonSerializationContext.serialize(DateUtils.getFormattedDate(personalDataBlock.dateOfBirth.getTime(), "yyyy-MM-dd")) :
                        null);
        object.add("surname", jsonSerializationContext.serialize(personalDataBlock.surname));
        object.add("name", jsonSerializationContext.serialize(personalDataBlock.name));
        object.add("middleName", jsonSerializationContext.serialize(personalDataBlock.middleName));
        object.add("countryOfBirth", jsonSerializationContext.serialize(personalDataBlock.countryOfBirth));
        object.add("regionOfBirth", jsonSerializationContext.serialize(personalDataBlock.regionOfBirth));
        object.add("districtOfBirth", jsonSerializationContext.serialize(personalDataBlock.districtOfBirth));
        object.add("pol", jsonSerializationContext.serialize(personalDataBlock.pol));
        // Keys come out in insertion order, because JsonObject keeps its members in the order they
        // were added.
        return object;
    }
}
