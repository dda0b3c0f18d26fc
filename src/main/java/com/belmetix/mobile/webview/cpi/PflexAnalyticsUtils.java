package com.belmetix.mobile.webview.cpi;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.belmetix.mobile.webview.cpi.PflexCPIManager.PflxEnvironment;
import com.belmetix.mobile.webview.utilities.HttpAsyncTask;
import com.belmetix.mobile.webview.utilities.VersionBaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for Stats reporting
 *
 * @hide
 */
public class PflexAnalyticsUtils {

    /**
     * Tracks the install attribution data specific to Belmetix and fires install url to
     * production stats service
     *
     * @param referer   - Referer string which comes to receiver
     * @param context   - Context from broadcast receiver
     *
     * @throws JSONException
     */
    public void trackInstall(String referer, Context context) throws JSONException {
        // The receiver path always reports to production; other environments go through
        // trackInstallWithEnv.
        trackInstallWithEnv(referer, context, PflxEnvironment.ProductionEnvironment);
    }

    /**
     * Tracks the install attribution data specific to Belmetix and fires install url to
     * stats service  for the given environment
     *
     * @param referer   - Referer string which comes to receiver
     * @param context   - Context from broadcast receiver
     * @param environment   - @link PflxEnvironment
     *
     * @throws JSONException
     */
    public void trackInstallWithEnv(String referer, Context context, PflxEnvironment environment) throws JSONException {
        //Log referrer string here for diagnostics
        logReferrerString(referer, context, environment);
        //create a map of request parameters
        Map<String, String> params = parseURLParameters(urlDecode(referer));
        // params comes from the referrer URL-decoded as a whole before splitting, so an escaped
        // '&' or '=' inside a value acts as a separator. utm_source is expected to hold a JSON
        // object.
        String jsonString = params.get("utm_source");
        if (jsonString == null || "".equals(jsonString)) {
            Log.i("Belmetix SDK", "utm_source string is empty");
        } else {
            // Throws JSONException when utm_source is not a JSON object or has no "ref". A
            // non-string "ref" fails the cast with ClassCastException. Both propagate to the
            // caller.
            JSONObject jsonReferer = new JSONObject(jsonString);
            String ref = (String)jsonReferer.get("ref");
            // Only a ref equal to LOGTAG, ignoring case, produces an install event. Other
            // referrers were still logged above.
            if (PflexCPIManager.LOGTAG.equalsIgnoreCase(ref)) {
                String url = getStatsUrlWithEnv(jsonReferer, context, environment);
                fireCpiStatsUrl(url, getHeaders(context));
            }
        }
    }

    /**
     * Log referral string for diagonastics in event stream
     *
     * @param referer
     * @param context
     * @param environment
     */
    private void logReferrerString(String referer, Context context, PflxEnvironment environment) {
		// Empty referrers are not logged. This runs before any parsing, so a referrer that later
		// fails to parse still reaches the referrer endpoint.
		if (referer == null || "".equals(referer)) {
            return;
        }
        String baseUrl = getEnvUrl(environment);
        // The raw referrer becomes one path segment, e.g. "a=b&c" is sent as "a%3Db%26c".
        String logUrl = baseUrl + "/event/referrer/" + urlEncode(referer);
        
        fireCpiStatsUrl(logUrl, getHeaders(context));
    }
    
    /**
     * Returns the string after url decoding it
     *
     * @param value    String to be decoded
     *
     * @return  decoded String
     */
    protected String urlDecode(String value) {
        // Null is returned unchanged. A malformed escape such as "%zz" throws
        // IllegalArgumentException, which is not caught here.
        String returnString = value;
        try {
            if(value != null) {
                returnString = URLDecoder.decode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("Belmetix SDK", "UTF-8 encoding not supported on device");
        }

        return returnString;
    }

    /**
     * Returns the string after url encoding it
     *
     * @param value    String to be encoded
     *
     * @return  encoded String
     */
    public String urlEncode(String value) {
        // Null is returned unchanged. Spaces become '+' and '/' becomes "%2F", so the result fits
        // in a single path segment.
        String returnString = value;
        try {
            if(value != null) {
                returnString = URLEncoder.encode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("Belmetix SDK", "UTF-8 encoding not supported on device");
        }

        return returnString;
    }

    /**
     * Returns the Map of key-value pairs when input string contains url parameters
     *
     * @param urlParams    String contains url parameters
     *
     * @return  Map of key value pairs
     */
    private Map<String, String> parseURLParameters(String urlParams) {
        // urlParams must not be null. Example: "a=1&b&c=&a=2=3" gives a→"2", b→null, c→null. A
        // later duplicate key overwrites an earlier one, and only the text between the first and
        // second '=' is kept.
        HashMap<String,String> params = new HashMap<String,String>();
        String[] keypairs = urlParams.split("&");

        for(String pair : keypairs) {
            String[] parts = pair.split("=");
            if(parts.length > 1) {
                params.put(parts[0], parts[1]);
            } else if(parts.length == 1) {
                params.put(parts[0], null);
            }
        }

        return params;
    }

    /**
     * Makes an http request to the url passed
     *
     * @param requestUrl    url to make the request against
     * @param headers    Map of headers needs to added
     *
     * @return  void
     *
     */
    public void fireCpiStatsUrl(String requestUrl, Map<String, String> headers) {

        // Fire-and-forget with no callback. If the executor rejects the task, the event is dropped
        // without retry or log.
        try {
            //No callback interface needed in this case
            new HttpAsyncTask(null).execute(requestUrl, true, headers);
        } catch (RejectedExecutionException e) {
            // Nothing we can do here except drop the event.
        }
    }

    public String getEnvUrl(PflxEnvironment environment) {
        //Depending upon environment, install path should be mapped ot underlying endpoint
        PflexCPIManager manager = new PflexCPIManager();
        manager.setEnvironment(environment);
        return manager.getCPIStatsUrl();
    }
    /**
     * Returns headers that are set by webview earlier also
     *
     * @param  context app context
     *
     * @return  Map of headers
     *
     */
    public Map<String, String> getHeaders(Context context) {

        Map<String, String> headers = new HashMap<String, String>();
        VersionBaseHelper helper = VersionBaseHelper.getInstance(context);

        headers.put("X-Pflex-Referer", helper.getAppUri(context));
        headers.put("X-Pflex-Agent", helper.getUserAgent(context));
        // A WebView is constructed only to read the default user agent, so this must run on a
        // thread allowed to create views. trackInstallWithEnv calls getHeaders twice, creating two
        // WebViews.
        headers.put("User-Agent", new WebView(context).getSettings().getUserAgentString());

        return headers;
    }

    /**
     * Returns the JSON value for given key from the json object
     *
     * @param  jsonObj    JsonObject
     * @param  keyText    key for required value
     *
     * @return  String associated with the key
     *
     */
    protected String getJsonString(JSONObject jsonObj, String keyText) {
        // Returns an empty string, not null, when the key is missing.
        return jsonObj.optString(keyText);
    }

    protected Object getJsonValue(JSONObject jsonObj, String keyText) {
        Object obj;
        try {
            // Unlike getJsonString, a missing key yields null and a log line.
            obj = jsonObj.get(keyText);
        } catch (JSONException e) {
            obj = null;
            Log.e("Belmetix SDK", "Not able to found key in json object. Key : " + keyText);
        }
        return obj;
    }

    /**
     * Returns the final stats url (production)
     *
     * @param  jsonReferer    JsonObject  contains all referer data
     * @param  context    application context
     *
     * @return  String stats endpoint url
     *
     */
    public String getStatsUrl(JSONObject jsonReferer, Context context) throws JSONException {
        return getStatsUrlWithEnv(jsonReferer, context, PflxEnvironment.ProductionEnvironment);
    }

    /**
     * Returns the final stats url for the requested environment
     *
     * @param  jsonReferer    JsonObject  contains all referer data
     * @param  context    application context
     * @param  environment    @link PflxEnvironment
     *
     * @return  String stats endpoint url
     *
     */
    public String getStatsUrlWithEnv(JSONObject jsonReferer, Context context, PflxEnvironment environment) throws JSONException {
        String statsUrlString;
        //Depending upon environment, install path should be mapped ot underlying endpoint
        statsUrlString = getEnvUrl(environment);

        String uuid = getJsonString(jsonReferer, PflexCPIManager.UUIDKEY);
        if (uuid != null && !"".equals(uuid)) {
            StringBuilder uuidPath = new StringBuilder();
            uuidPath.append(statsUrlString);
            uuidPath.append("/event/ins?uuid=");
            uuidPath.append(urlEncode(uuid));
            uuidPath.append("&");
            uuidPath.append(PflexCPIManager.NETWORKKEY);
            uuidPath.append("&appid=");
            // The package name is appended without encoding.
            uuidPath.append(context.getPackageName());

            return uuidPath.toString();
        }

        //get data from jsonReferer
        String srcid = getJsonString(jsonReferer, PflexCPIManager.SRCIDKEY);
        String srcType = getJsonString(jsonReferer, PflexCPIManager.SRCTYPEKEY);
        String ssid = getJsonString(jsonReferer, PflexCPIManager.SSIDKEY);
        String eventString;
        String offerTypeString;
        String oidsString;
        String pid;

        JSONObject eventObject = new JSONObject();
        eventObject.put(PflexCPIManager.ETYPEKEY, PflexCPIManager.ETYPEVALUE);
        eventObject.put(PflexCPIManager.SRCTYPEKEY, srcType);
        eventObject.put(PflexCPIManager.APPIDKEY, context.getPackageName());
        eventObject.put(PflexCPIManager.EPARENTKEY, PflexCPIManager.EPARENTVALUE);

        // getJsonString never returns null, so ssid is always written, as an empty string when
        // absent.
        if (ssid != null) {
            eventObject.put(PflexCPIManager.SSIDKEY, ssid);
        }
        /**
         * We are putting pid key only when the srcType is not appymail
         */

        if (!PflexCPIManager.APPYMAILVALUE.equalsIgnoreCase(srcType)) {
            pid = getJsonString(jsonReferer, PflexCPIManager.PIDKEY);
            if (pid != null) {
                eventObject.put(PflexCPIManager.PIDKEY, pid);
            }
        }

        JSONArray offerArray = new JSONArray();
        JSONObject offerObject = new JSONObject();
        offerObject.put(PflexCPIManager.OIDKEY, srcid);
        offerArray.put(offerObject);
        JSONArray displayedOffersArray;
        // Non-appymail referers with displayedoffers send that value as is, and it must be a
        // JSONArray or the cast throws ClassCastException. Otherwise the single entry
        // [{"oid":srcid}] is sent.
        if (!PflexCPIManager.APPYMAILVALUE.equalsIgnoreCase(srcType) && getJsonValue(jsonReferer, PflexCPIManager.DISPLAYEDOFFERSKEY) != null) {
            displayedOffersArray = (JSONArray)getJsonValue(jsonReferer, PflexCPIManager.DISPLAYEDOFFERSKEY);
        } else {
            displayedOffersArray = offerArray;
        }

        JSONArray oidsArray = new JSONArray();
        oidsArray.put(srcid);

        // For non-appymail referers, the referer's own oid replaces srcid in oids.
        if (!PflexCPIManager.APPYMAILVALUE.equalsIgnoreCase(srcType) && jsonReferer.has(PflexCPIManager.OIDKEY)) {
            oidsArray = new JSONArray();
            oidsArray.put(getJsonString(jsonReferer, PflexCPIManager.OIDKEY));
        }

        JSONObject oidsObject = new JSONObject();
        oidsObject.put(PflexCPIManager.OIDSKEY, oidsArray);

        StringBuilder urlBuilder = new StringBuilder();

        //Build event json
        eventString = eventObject.toString();
        offerTypeString = displayedOffersArray.toString();
        oidsString = oidsObject.toString();

        //Event url should be /event/<etype>/<event>/<offers>/<oids>
        urlBuilder.append(statsUrlString);
        // Each JSON part is URL-encoded, so its '/', '{' and '"' cannot split or break the four
        // path segments after "/event/".
        urlBuilder.append("/event/");
        urlBuilder.append(PflexCPIManager.ETYPEVALUE);
        urlBuilder.append("/");
        urlBuilder.append(urlEncode(eventString));
        urlBuilder.append("/");
        urlBuilder.append(urlEncode(offerTypeString));
        urlBuilder.append("/");
        urlBuilder.append(urlEncode(oidsString));

        return urlBuilder.toString();
    }
}
