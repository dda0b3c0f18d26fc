/*
 * Loads the app's registration description from a JSON asset into a JSONObject subclass and then
 * reads it back through typed getters. createAppInfo parses the asset, then rewrites
 * registrationFields so that a postal code field is always paired with a country field whose
 * validations and optionType match. The getters read "registrationFields", "registrationOffer",
 * "pid" and "subSourceId". On missing or malformed JSON they log and return null, 0 or an empty
 * array rather than throwing. The field finders scan registrationFields by fieldType, then by
 * validations (and, for country, by key name), and getOrderedFieldNames sorts fields with the
 * shared comparator.
 */
package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends JSONObject {
    private static final String AppInfoFileName = "AppInfo.json";

    /**
     * Sorts fields by their integer "order", breaking ties by displayName ignoring case. For
     * example, orders 2 and 5 give -3, so the first field comes earlier. If reading either value
     * throws, the result stays 0 and the fields count as equal.
     */
    private static final Comparator<JSONObject> fieldsComparator = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            int result = 0;
            try {
                result = o1.getInt("order") - o2.getInt("order");
                if (result == 0 && o1.getString("displayName") != null && o2.getString("displayName") != null) {
                    result = o1.getString("displayName").compareToIgnoreCase(o2.getString("displayName"));
                }
            } catch (JSONException e) {
                Log.e("Belmetix SDK", "Error sorting fields", e); 
            }
            return result;
        }
    };

    public AppInfo() {
    }

    public AppInfo(String string) throws JSONException {
        super(string);
    }

    public static AppInfo createAppInfo(Context context) {
        return createAppInfo(context, AppInfoFileName);
    }

    public static AppInfo createAppInfo(Context context, String appInfoFilePath) {
        // This empty instance is returned if opening or parsing the asset fails. If parsing
        // succeeds but a later step throws, the parsed instance is returned with the changes made
        // up to that point.
        AppInfo appInfo = new AppInfo();
        try {
            appInfo = new AppInfo(PackageHelper.convertStreamToString(
                    context.getAssets().open(appInfoFilePath)));
            //Make sure a "country" registration field exists, deriving it from the postal code field if needed
            if(appInfo.getRegistrationFields() != null){
            	JSONObject fields = appInfo.getRegistrationFields();
            	// Postal is looked up before validations are rewritten, so a field still marked
            	// "uspostalcode" is found here.
            	String postalfield = appInfo.getPostalCodeFieldName();
            	String countryfield = appInfo.getCountryFieldName();
            
            	//if we dont find a postal field then return
            	if(postalfield == null) return appInfo;
            	
            	//if we dont find the country field then create it with the postal field's order
            	JSONObject country;
            	// The new country object is put into fields first and then filled in, so the
            	// properties set afterwards appear in registrationFields. It takes the postal
            	// field's order. For example, a postal field with order 4 gives a country field
            	// with order 4, and the comparator then places the two by displayName.
            	if(countryfield == null) {
        		country = new JSONObject();
        		fields.put("country", country);
        		country.put("displayName", "Country");
        		country.put("type", "select");
        		country.put("fieldType", "country");
        		country.put("order", fields.getJSONObject(postalfield).getInt("order"));
                    } else {
                	country = fields.getJSONObject(countryfield);
                    }
            	
            	String optionTypeVal = null;
            	try {
            	    // getString throws when the key is absent; the catch leaves optionTypeVal null
            	    // so the default "country" is set below.
            	    optionTypeVal = country.getString("optionType");
            	} catch (JSONException e) {
            	    Log.i("Belmetix SDK", "Field optionType is not present in json");
            	}
            	
            	if (optionTypeVal == null) {
                	country.put("optionType", "country");
            	}
            	
            	//rebuild the postal field validations and mark the country as required if the postal code is
            	JSONArray postValidations = fields.getJSONObject(postalfield).getJSONArray("validations");
            	List<String> validations = new ArrayList<String>();
            	for(int i=0; i < postValidations.length(); i++) {
            		String validation = postValidations.get(i).toString();
            		// A required postal code replaces the country field's validations with
            		// ["required", "country"]. Example: postal ["required", "uspostalcode"]
            		// becomes ["required", "postalcode"], and country becomes ["required",
            		// "country"].
            		if(validation.equals("required")) { //add the country as a required field
            			country.put("validations", new JSONArray(Arrays.asList("required", "country")));
            			//the same also for our postal validations
            			validations.add(validation);
            		} else if(validation.equals("uspostalcode")) { //update postal validation for name change
            			validations.add("postalcode");
            		} else {
            			validations.add(validation);
            		}
            	}
            	//lets now set the validations again for the registration fields
            	fields.getJSONObject(postalfield).put("validations", new JSONArray(validations));
            	
            }	
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Error loading AppInfo file", e);
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error parsing AppInfo", e);
        }
        return appInfo;
    }
    
    /**
     * Returns the first field, in key iteration order, whose integer "order" equals the argument.
     * Entries that are not objects or lack an integer order are skipped. Returns null when nothing
     * matches or registrationFields is missing.
     */
    public JSONObject findOrderedField(int order) {
        JSONObject fields = getRegistrationFields();
        if (fields == null) {
            return null;
        }
        Iterator<?> itr = fields.keys();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            int currentFieldOrder = 0;
            JSONObject currentField = null;
            try {
                currentField = fields.getJSONObject(key);
                currentFieldOrder = currentField.getInt("order");
            } catch (JSONException e) {
                Log.e("Belmetix SDK", "Error reading JSON", e); 
                continue;
            }

            if (order == currentFieldOrder) {
                return currentField;
            }
        }

        return null;

    }

    /**
     * For each field in turn, checks fieldType for an exact, case-sensitive "agerange" and then
     * its validations case-insensitively before moving to the next field. A JSONException on any
     * field ends the search and returns null.
     */
    public String getAgeRangeFieldName() {
        String ageRangeFieldName = null;
        JSONObject regFields = getRegistrationFields();
        if (regFields != null) {
            try {
                Iterator<String> keys = regFields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject field = regFields.getJSONObject(key);
                    
                    // 1st attempt is by fieldType
                    if (field.has("fieldType") && 
                                (field.get("fieldType").equals("agerange")))
                        return key;
                    
                    // 2nd attempt is by validations
                    if ((field.has("validations")) &&
                            (field.getJSONArray("validations").length() > 0)) {
                        JSONArray validations = field.getJSONArray("validations");
                        for (int i = 0; i < validations.length(); i++) {
                            String val = validations.get(i).toString();
                            if ("agerange".equalsIgnoreCase(val)) {
                                return key;
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log.e("Belmetix SDK", "Error getting age range field name from registration fields");
            }
        }
        return ageRangeFieldName;
    }

    /**
     * Same first two passes as getAgeRangeFieldName with "country". Only if none match does a
     * third pass return the first key containing "country" in any case. After createAppInfo adds a
     * field, the fieldType pass finds it.
     */
    public String getCountryFieldName() {
        String countryFieldName = null;

        JSONObject regFields = getRegistrationFields();
        if (regFields != null) {
            try {
                Iterator<String> keys = regFields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject field = regFields.getJSONObject(key);
                    
                    // 1st attempt is by fieldType
                    if (field.has("fieldType") && 
                                (field.get("fieldType").equals("country")))
                        return key;
                    
                    // 2nd attempt is by validations
                    if ((field.has("validations")) &&
                            (field.getJSONArray("validations").length() > 0)) {
                        JSONArray validations = field.getJSONArray("validations");
                        for (int i = 0; i < validations.length(); i++) {
                            String val = validations.get(i).toString();
                            if ("country".equalsIgnoreCase(val)) {
                                return key;
                            }
                        }
                    }
                }

                // 3rd attempt is to search for 'country' in the field name
                Iterator<?> keysItr = regFields.keys();
                while (keysItr.hasNext()) {
                    String itrField = (String) keysItr.next();
                    if(null!= itrField && itrField.toLowerCase().contains("country")){
                        return itrField;
                    }
                }
            } catch (JSONException e) {
                Log.e("Belmetix SDK", "Error getting country field name from registration fields");
            }
        }
        return countryFieldName;
    }

    /**
     * Null when the field is missing or has no displayName.
     */
    public String getDisplayNameForFieldNamed(String fieldName) {
        JSONObject field = getField(fieldName);
        String displayName = null;
        try {
            displayName = field != null ? field.getString("displayName") : null;
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error reading JSON", e);
        }
        return displayName;
    }

    public JSONObject getField(String fieldName) {
        JSONObject regFields = getRegistrationFields();
        JSONObject field = null;
        try {
            // getJSONObject throws for an absent or non-object key; that is logged and null
            // returned.
            field = regFields != null ? regFields.getJSONObject(fieldName) : null;
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error reading JSON", e);
        }
        return field;
    }

    public int getFieldCount() {
        int fieldCount = 0;
        JSONObject regFields = getRegistrationFields();
        if (regFields != null) {
            // Counts every key in registrationFields, whether or not its value is a field object.
            fieldCount = regFields.length();
        }
        return fieldCount;
    }

    /**
     * Same search as findOrderedField but returns the matching key instead of the field.
     */
    public String getNameOfOrderedField(int order) {
        JSONObject fields = getRegistrationFields();
        if (fields == null) {
            return null;
        }
        Iterator<?> itr = fields.keys();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            int currentFieldOrder = 0;
            JSONObject currentField = null;
            try {
                currentField = fields.getJSONObject(key);
                currentFieldOrder = currentField.getInt("order");
            } catch (JSONException e) {
                Log.e("Belmetix SDK", "Error reading JSON", e); 
                continue;
            }

            if (order == currentFieldOrder) {
                return key;
            }
        }

        return null;
    }

    public String getOfferString(String key) {
        JSONObject registrationOffer = getRegistrationOffer();
        String str = null;
        try {
            // Null when there is no registrationOffer or it lacks the key.
            str = registrationOffer != null ? registrationOffer.getString(key) : null;
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error reading JSON", e);
        }
        return str;
    }

    public Collection<String> getOrderedFieldNames() {
        // Field objects are the TreeMap keys, so two fields the comparator rates equal, such as
        // the same order and displayName, leave only the key put last. The returned values follow
        // comparator order.
        TreeMap<JSONObject, String> orderedFields = new TreeMap<JSONObject, String>(fieldsComparator);
        JSONObject fields = getRegistrationFields();
        if (fields != null) {
            Iterator<String> itr = fields.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                try {
                    orderedFields.put(fields.getJSONObject(key), key);
                } catch (JSONException e) {
                    Log.e("Belmetix SDK", "Error reading JSON", e); 
                }
            }
        }
        return orderedFields.values();
    }

    public Integer getPid() {
        int pid = 0;
        try {
            // Stays 0 when "pid" is missing or not an integer; the boxed result is never null.
            pid = getInt("pid");
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error reading JSON", e);
        }
        return pid;
    }
    
    /**
     * Matches fieldType "postalcode" exactly, or a validation "uspostalcode" or "postalcode" in
     * any case, checking each field fully before the next. A JSONException ends the search with
     * null.
     */
    public String getPostalCodeFieldName() {
        String postalFieldName = null;
        JSONObject regFields = getRegistrationFields();
        if (regFields != null) {
            try {
                Iterator<String> keys = regFields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject field = regFields.getJSONObject(key);
                    
                    // 1st attempt is by fieldType
                    if (field.has("fieldType") && 
                                (field.get("fieldType").equals("postalcode")))
                        return key;
                    
                    
                    // 2nd attempt is by validations
                    if ((field.has("validations")) &&
                            (field.getJSONArray("validations").length() > 0)) {
                        JSONArray validations = field.getJSONArray("validations");
                        for (int i = 0; i < validations.length(); i++) {
                            String val = validations.get(i).toString();
                            if ("uspostalcode".equalsIgnoreCase(val) || "postalcode".equalsIgnoreCase(val)) {
                                return key;
                            }
                        }
                    }
                } 
            } catch (JSONException e) {
                Log.e("Belmetix SDK", "Error getting postal code field name from registration fields"); 
            }
        }
       
        return postalFieldName;
    }

    public JSONObject getRegistrationFields() {
        JSONObject fields = null;
        try {
            // Every call logs an error when "registrationFields" is absent, so callers probing an
            // instance with no such key produce repeated log lines.
            fields = getJSONObject("registrationFields");
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error reading JSON", e);
        }
        return fields;
    }

    public JSONObject getRegistrationOffer() {
        JSONObject registrationOffer = null;
        try {
            registrationOffer = getJSONObject("registrationOffer");
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error reading JSON", e);
        }
        return registrationOffer;
    }

    public String getSubSourceId() {
        String subSourceId = null;
        try {
            subSourceId = getString("subSourceId");
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error reading JSON", e);
        }
        return subSourceId;
    }

    public String[] getValidationsForFieldNamed(String fieldName) {
        JSONObject field = getField(fieldName);
        String validations[] = new String[0];
        try {
            // A missing field yields an empty array. A field without a validations array makes
            // getJSONArray throw, so the empty default is returned. Because values is assigned
            // only after the loop completes, a failure partway through also returns an empty
            // array.
            JSONArray array = field != null ? field.getJSONArray("validations") : new JSONArray();
            String[] values = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                values[i] = array.getString(i);
            }
            validations = values;
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error reading JSON", e);
        }
        return validations;
    }
}
