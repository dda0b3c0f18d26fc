/*
 * Builds GET URLs for ad requests by appending URL-encoded key/value pairs to a server address.
 * Callers set values through chained setters, or call initDefaultParameters to gather device and
 * usage data into the shared synchronized map, optionally attach a separate custom table, then
 * call one of the create methods. Each builder writes the server address and an adtype code, then
 * the stored parameters, then the custom ones, skipping null values. The builders and the server
 * address lock on the instance, while parameter reads and writes lock on the map.
 */
package com.talsavia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AdRequest
{

   public final static String TAG = "AdRequest";

   /**
    * Query-string keys under which values are kept in the parameter map; each key holds one entry,
    * so setting it again replaces the earlier value.
    */
   protected static final String PARAMETER_CARRIER = "carrier";
   protected static final String PARAMETER_LANGUAGES = "languages";
   protected static final String PARAMETER_INSTALLED = "inst";
   protected static final String PARAMETER_LASTACTIVITY = "act";
   protected static final String PARAMETER_LASTAD = "last";
   protected static final String PARAMETER_LASTICON = "icon";
   public static final String PARAMETER_DEVICE_ID = "udid";
   private static final String PARAMETER_ZONE = "app";
   private static final String PARAMETER_LATITUDE = "lat";
   private static final String PARAMETER_LONGITUDE = "long";
   private static final String PARAMETER_USER_AGENT = "ua";
   private static final String PARAMETER_CONNECTION_SPEED = "connection_speed";
   protected static final String PARAMETER_HOUROFDAY = "hour";

   
   /**
    * Values sent as adtype; the dialog, icon and toString builders each use one of these.
    */
   private static final String AD_TYPE_DIALOG = "10";
   private static final String AD_TYPE_ICON = "9";
   private static final String AD_TYPE_NOTIFICATION = "4";
   
   /** The url to use for the ad request. */
   private String adserverURL = "http://push.ads.example/ad.php";

   /** The map that contains the key value pairs of the GET request. */
   private Map<String,String> parameters = Collections.synchronizedMap(new HashMap<String, String>());

   /** Custom parameters added (can be null) */
   private Hashtable<String, String> customParameters;

   /**
    * Logger used by initDefaultParameters; the zone constructor creates one bound to this request,
    * while the other constructor takes it from the caller.
    */
   private AdLog adLog;

   /**
    * Leaves the zone unset, so no app key is sent until setZone receives a non-null value.
    */
   public AdRequest(AdLog log) {
      adLog = log;
   }

   /**
    * Construct the request. Requires the zone-id as parameter.
    * 
    * @param zone
    *           User's zoneID.
    */
   public AdRequest(String zone) {
      // A null zone is ignored by setZone, so the request then carries no app key.
      setZone(zone);
      adLog = new AdLog(this);
   }

  
   /**
    * Append all String String-dictionary-parameters to the StringBuilder
    */
   private void appendParameters(StringBuilder sb, Map<String, String> parameters) {
      // A null map, as customParameters is until set, adds nothing.
      if (null != parameters) {
         // Iteration holds the map's own lock: for the synchronized map that is its mutex, and for
         // a Hashtable it is the monitor its methods use, so puts from other threads wait until
         // the loop ends.
         synchronized (parameters) {
            Set<String> keys = parameters.keySet();
            // Order follows the hash maps' iteration, so the order of parameters in the URL is not
            // fixed.
            for (String key : keys) {
               String value = parameters.get(key);
               // Null values, such as a carrier that could not be read, are dropped rather than
               // sent.
               if (null != value) {
                  try {
                     // Both key and value are form-encoded, e.g. a user agent 'Mozilla/5.0
                     // (Linux)' becomes 'Mozilla%2F5.0+%28Linux%29'.
                     sb.append("&"+ URLEncoder.encode(key, "UTF-8")+ "=" +URLEncoder.encode(value, "UTF-8"));
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      }
   }

   /**
    * Turns a stored string back into an Integer and returns null when the key is absent; a
    * non-numeric value makes Integer.parseInt throw NumberFormatException.
    */
   private Integer getIntParameter(String s) {
      if (null != s) {
         return Integer.parseInt(s);
      } else {
         return null;
      }
   }

   /**
    * The create methods wrap the matching builder in a lock on this instance; the builders take
    * the same lock again, which works because Java monitors are reentrant.
    */
   public String createDialogAdURL() throws IllegalStateException {
      synchronized (this) {
         return toDialogAdString();
      }
   }

   public String createIconURL() throws IllegalStateException {
      synchronized (this) {
         return toIconString();
      }
   }

   public String createURL() throws IllegalStateException {
      synchronized (this) {
         return toString();
      }
   }

   public String getAdserverURL() {
      synchronized (this) {
         return adserverURL;
      }
   }

  
   /**
    * Returns null until setConnectionSpeed has stored a value.
    */
   public Integer getConnectionSpeed() {
      synchronized (parameters) {
         return getIntParameter(parameters.get(PARAMETER_CONNECTION_SPEED));
      }
   }

   /**
    * Returns the table object itself, so changes made through it appear in later URLs.
    */
   public Hashtable<String, String> getCustomParameters() {
      return customParameters;
   }

   public String getLatitude() {
      synchronized (parameters) {
         return parameters.get(PARAMETER_LATITUDE);
      }
   }

   public String getLongitude() {
      synchronized (parameters) {
         return parameters.get(PARAMETER_LONGITUDE);
      }
   }

   
   public String getUa() {
      synchronized (parameters) {
         return parameters.get(PARAMETER_USER_AGENT);
      }
   }

   public String getZone() {
      synchronized (parameters) {
         return parameters.get(PARAMETER_ZONE);
      }
   }

   /**
    * Fills the shared map with device and usage data; values written here replace earlier ones
    * under the same keys, including a user agent set through setUa.
    */
   public void initDefaultParameters(Context context)
   {
      String deviceIdMD5 = Utils.getDeviceIdMD5(context);
      adLog.log(2, Log.DEBUG, "deviceIdMD5", deviceIdMD5);
      // A null or empty hash adds no udid entry and leaves any earlier value in place.
      if (deviceIdMD5 != null && deviceIdMD5.length() > 0) parameters.put(PARAMETER_DEVICE_ID, deviceIdMD5);

      String carrier = Utils.getCarrier(context);
      String userAgentString = Utils.getUserAgentString(context);
      // Timestamps are read from a private preferences file under the package name plus a suffix;
      // a key that was never written reads as 0 and is sent as "0".
      SharedPreferences preferences = context.getSharedPreferences("talsaViaSettings", Context.MODE_PRIVATE);
      parameters.put(AdRequest.PARAMETER_INSTALLED, Long.toString(preferences.getLong(context.getPackageName()+" installed", 0)) );
      parameters.put(AdRequest.PARAMETER_LASTACTIVITY, Long.toString(preferences.getLong(context.getPackageName()+" lastActivity", 0)) );
      parameters.put(AdRequest.PARAMETER_LASTAD, Long.toString(preferences.getLong(context.getPackageName()+" lastAd", 0)) );
      parameters.put(AdRequest.PARAMETER_LASTICON, Long.toString(preferences.getLong(context.getPackageName()+" lastIcon", 0)) );
      // Language code of the default locale, such as 'en'.
      parameters.put(AdRequest.PARAMETER_LANGUAGES, Locale.getDefault().getLanguage());
      parameters.put(AdRequest.PARAMETER_CARRIER, carrier);
      parameters.put("sdk", "talsavia-v1.1");
      parameters.put(AdRequest.PARAMETER_USER_AGENT, userAgentString);
      
      // Hour of day in 24-hour form from the current time in the default time zone, e.g. 9:05 pm
      // gives '21'.
      SimpleDateFormat sdf = new SimpleDateFormat("HH");
      parameters.put(AdRequest.PARAMETER_HOUROFDAY, sdf.format(Calendar.getInstance().getTime()));
   }

   /**
    * Set Url for the ad server.
    */
   public void setAdserverURL(String url) {
      // A null or empty URL is ignored, and the current address stays.
      synchronized (this) {
         if (null != url && url.length() > 0) {
            this.adserverURL = url;
         }
      }
   }

   /**
    * Chainable setters: a null argument leaves any stored value unchanged and still returns this,
    * so a call chain keeps going.
    */
   public AdRequest setConnectionSpeed(Integer dataConnectionSpeed) {
      if (null != dataConnectionSpeed) {
         synchronized (parameters) {
            parameters.put(PARAMETER_CONNECTION_SPEED, String.valueOf(dataConnectionSpeed));
         }
         return this;
      }
      return this;
   }

   public void setCustomParameters(Hashtable<String, String> customParameters) {
      this.customParameters = customParameters;
   }

   public AdRequest setLatitude(String latitude) {
      if (null != latitude) {
         synchronized (parameters) {
            parameters.put(PARAMETER_LATITUDE, latitude);
         }
         return this;
      }
      return this;

   }

   public AdRequest setLongitude(String longitude) {
      if (null != longitude) {
         synchronized (parameters) {
            parameters.put(PARAMETER_LONGITUDE, longitude);
         }
         return this;
      }
      return this;
   }

   public AdRequest setUa(String ua) {
      if (null != ua) {
         synchronized (parameters) {
            parameters.put(AdRequest.PARAMETER_USER_AGENT, ua);
         }
         return this;
      }
      return this;
   }

   /**
    * Also called by the zone constructor; the zone is sent under the app key.
    */
   public AdRequest setZone(String zoneID) {
      if (null != zoneID) {
         synchronized (parameters) {
            parameters.put(AdRequest.PARAMETER_ZONE, zoneID);
         }
         return this;
      }
      return this;
   }

   /**
    * Builds the dialog-ad URL; e.g. with only zone 'z1' set, it yields the server address followed
    * by '?adtype=10&app=z1'.
    */
   public String toDialogAdString() {
      synchronized (this) {
         StringBuilder sb = new StringBuilder();

         // start with mandatory parameters
         sb.append(this.adserverURL + "?adtype=" + AD_TYPE_DIALOG);

         // add known parameters
         appendParameters(sb, this.parameters);

         // add custom parameters
         appendParameters(sb, this.customParameters);

         return sb.toString();
      }
   }

   /**
    * Same layout as the dialog builder, but with adtype 9.
    */
   public String toIconString() {
      synchronized (this) {
         StringBuilder sb = new StringBuilder();

         // start with mandatory parameters
         sb.append(this.adserverURL + "?adtype=" + AD_TYPE_ICON);

         // add known parameters
         appendParameters(sb, this.parameters);

         // add custom parameters
         appendParameters(sb, this.customParameters);

         return sb.toString();
      }
   }

   /**
    * Serves createURL as the notification-ad builder with adtype 4; custom pairs come after the
    * stored ones, so a custom key equal to a stored key appears twice.
    */
   @Override
   public String toString() {
      synchronized (this) {
         StringBuilder sb = new StringBuilder();

         // start with mandatory parameters
         sb.append(this.adserverURL + "?adtype=" + AD_TYPE_NOTIFICATION);

         // add known parameters
         appendParameters(sb, this.parameters);

         // add custom parameters
         appendParameters(sb, this.customParameters);

         return sb.toString();
      }

   }

}
