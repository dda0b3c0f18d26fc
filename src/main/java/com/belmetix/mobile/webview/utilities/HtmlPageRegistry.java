package com.belmetix.mobile.webview.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a registry of paths to HTML pages in the package and picks the
 * best-fit page for the current screen orientation, density, or size. <br>
 * 
 * Registry keys have the form
 * <b> html/[ORIENTATION_TYPE]/[DENSITY_TYPE or SIZE_TYPE]/PAGE_TYPE.html </b>
 * where the bracketed parts are left out when they are DEFAULT. <br>
 * The pages are the ones in {@link Page}: multioffer, privacy, privacylist,
 * registration, and singleoffer.
 */
public class HtmlPageRegistry {
	/**
	 * These names are written into key paths through toString(), so they are lowercase. DEFAULT is
	 * never written into a key. Instead, its part is left out.
	 */
	public enum ScreenDensity {
		ldpi, mdpi, hdpi, xhdpi, DEFAULT;
	}
	public enum ScreenOrientation {
		portrait, landscape, DEFAULT;
	}
	public enum ScreenSize {
		small, normal, large, xlarge, DEFAULT;
	}
	/**
	 * Each name becomes the page file name. For example, privacylist gives privacylist.html.
	 */
	public enum Page {
		registration, multioffer, privacy, privacylist, singleoffer;
	}
	
	/**
	 * This is built once by createInstance. The context of that first call is the only one used to
	 * fill the registry.
	 */
	private static HtmlPageRegistry _instance = null;
	
	/**
	 * This stays null until initializeRegistry reads it from PackageHelper. getHtmlPath puts it
	 * and a "/" in front of every key it finds.
	 */
	private String baseHtmlResourcesPath = null;
	/**
	 * A list of all the (if any) html paths reported by {@link PackageHelper}.
	 * Note that this does not necessarily contain all of the possible html
	 * pages specified in {@link Page} enum.
	 */
	protected List<String> registry = null;
	
	/**
	 * Private Constructor 
	 * Initialize the registry to hold just the File Paths to the HTML files
	 */
	private HtmlPageRegistry(Context ctx) {
		super();
		initializeRegistry(ctx);
	}
	
	/**
	 * Public method to intialize and get the sole instance of HtmlPageRegistry
	 * @return the sole instance of HtmlPageRegistry
	 */
	public static HtmlPageRegistry createInstance(Context ctx) {
		// Only the first call builds the registry. Later calls return the same instance, whatever
		// context they pass.
		if(_instance == null) {
			_instance = new HtmlPageRegistry(ctx);
		}
		return _instance;
	}
	
	/**
	 * Get HTML string from inputstream argument.
	 * @param fileInputStream
	 * @return String, or null if the stream is null or can't be read
	 */
	private String getHtml(InputStream fileInputStream) {
		String html = null;

		if(fileInputStream == null) //if html file can't be read
			return html;
		
		int nRead = 0;
		int bufferSize = 8192;
		try (fileInputStream) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int numberRead=0;
			while(true) {
				byte[] buffer = new byte[bufferSize];
				// read returns -1 only at end of stream. A read of 0 bytes writes nothing, and the
				// loop goes on.
				nRead = fileInputStream.read(buffer);
				if (nRead >= 0) {
					bos.write(buffer, 0, nRead);
					numberRead += nRead;
				}
				else {
					break;
				}
			}
				
			// The bytes are decoded with the platform default charset.
			html = new String(bos.toByteArray());
		}
		catch (IOException e) {
			// On a read error, the bytes read so far are dropped and null is returned.
			Log.e("Belmetix SDK", 
					"Couldn't load html file: " + e.getMessage(), e);
		}
		
		return html;
	}
	
	/**
	 * gets an instance of the registry invoking {@link #createInstance} if 
	 * necessary
	 * @return the sole instance of HtmlPageRegistry
	 * This method throws runtime exception "IllegalStateException" if it fails
	 * to create a singleton object of HtmlPageRegistry.
	 */
	public static HtmlPageRegistry getInstance(Context ctx) {
		if(_instance == null) {
			createInstance(ctx);
		}
		if(_instance ==  null)
			throw new IllegalStateException();
		return _instance;
	}

	/**
	 * gets the current screen density of a given {@link Activity}
	 * @param act
	 * @return
	 */
	private ScreenDensity getScreenDensity(Activity act) {
		
		DisplayMetrics dm = act.getApplicationContext().getResources()
				.getDisplayMetrics();
		
		// If the field is missing or unreadable, this stays 0. That matches none of the density
		// constants below, so the result is DEFAULT.
		int densityDpi = 0;
		
		// read through reflection; older platforms may lack the field
		try {
			Field f = dm.getClass().getField("densityDpi");
			densityDpi = f.getInt(dm);
		} 
		catch (NoSuchFieldException e) {
			Log.i("Belmetix SDK", "Screen density not available.");
		}
		catch (IllegalAccessException e) {
			Log.e("Belmetix SDK" , "Not able to to get Screen density", e);
		}

		// Only these four densities map to a folder. Any other dpi value gives DEFAULT, which
		// drops the density part of the key.
		if (densityDpi == DisplayMetrics.DENSITY_LOW)
				return ScreenDensity.ldpi;
		if (densityDpi == DisplayMetrics.DENSITY_MEDIUM)
				return ScreenDensity.mdpi;
		if (densityDpi == DisplayMetrics.DENSITY_HIGH)
				return ScreenDensity.hdpi;
		if (densityDpi == DisplayMetrics.DENSITY_XHIGH)
				return ScreenDensity.xhdpi;
		else
			return ScreenDensity.DEFAULT;
	}
	
	/**
	 * gets the screen orientation from a given {@link Activity}
	 * @param act
	 * @return
	 */
	private ScreenOrientation getScreenOrientation(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		int screenOrientation = 0;

		if (screenOrientation == 0) {
			screenOrientation = act.getApplicationContext().getResources()
					.getConfiguration().orientation;
			// When the configuration reports no orientation, the display dimensions decide. Taller
			// than wide is portrait, and wider than tall is landscape.
			if (screenOrientation == Configuration.ORIENTATION_UNDEFINED) {
				if (display.getWidth() == display.getHeight())
					screenOrientation = Configuration.ORIENTATION_SQUARE;
				else {
					if (display.getWidth() < display.getHeight())
						screenOrientation = Configuration.ORIENTATION_PORTRAIT;
					else
						screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		
		// Any other value gives DEFAULT, which leaves the orientation out of the key.
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
			return ScreenOrientation.portrait;
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
			return ScreenOrientation.landscape;
		else
			return ScreenOrientation.DEFAULT;
	}
	
	/**
	 * gets the current screen size from a given {@link Activity}
	 * @param act
	 * @return
	 */
	private ScreenSize getScreenSize(Activity act) {
		
		Configuration config = act.getApplicationContext()
				.getResources().getConfiguration();
				
		// If the field is missing, this stays 0, which equals SCREENLAYOUT_SIZE_UNDEFINED. The
		// size therefore maps to normal below, not DEFAULT.
		int screenSize = 0;
		
		// read through reflection; older platforms may lack the field
		try {
			Field f = config.getClass().getField("screenLayout");
			screenSize = f.getInt(config);
			// keep only the size bits (mask 0xf)
			screenSize = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;
		}
		catch (NoSuchFieldException e) {
			Log.i("Belmetix SDK", "Screen size not available.");
		}
		catch (IllegalAccessException e) {
			Log.e("Belmetix SDK" , "Not able to to get Screen size", e);
		}
		
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
			return ScreenSize.small;
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			return ScreenSize.normal;
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
			return ScreenSize.large;
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			return ScreenSize.xlarge;
		else if(screenSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
			// An undefined size is treated as normal, so a normal-size page is still tried before
			// the size-free key.
			return ScreenSize.normal;
		}
		else
			return ScreenSize.DEFAULT;
	}
	
	/**
	 * Fills the registry with the html paths and the base resources path
	 * reported by {@link PackageHelper}.
	 */
	private void initializeRegistry(Context ctx) {
		// Create a new registry
		registry = new ArrayList<String>();

		// The registry is created before this call. It is therefore never null after construction,
		// even when PackageHelper reports nothing.
		PackageHelper pH = PackageHelper.getInstance(ctx);

		List<String> htmlPaths = pH.getHtmlPaths(ctx);
		Log.d("Belmetix SDK", "htmlPaths: " + htmlPaths);
		baseHtmlResourcesPath = pH.getBaseHtmlResourcesPath();
		
		// A null list leaves the registry empty, and every lookup then returns null.
		if(htmlPaths != null) {
			for (String fpath : htmlPaths) {
				registerPath(fpath);
			}
		}
	}
	
	/**
	 * clears the registry
	 */
	protected void clearRegistry() {
		if(this.registry != null) {
			registry.clear();
		}
	}

	public String getBaseHtmlResourcesPath() {
		return this.baseHtmlResourcesPath;
	}
	/**
	 * Gets HTML content as a String for given HTML page type constant among
	 * {@link Page} enums. <br>
	 * Returns an empty string if no html path is found, or null if the html
	 * file can't be read. <br>
	 * 
	 * @param page 
	 * A HTML page type constant among {@link Page} enums.
	 * 
	 * @param includeSize
	 * Passed on to {@link #getHtmlPath(Activity, boolean, Page)}.
	 * 
	 * @return 
	 * A String containing the HTML source code of the best match.
	 */
	protected String getHtml(Activity act, boolean includeSize, Page page) {
		String htmlPath = getHtmlPath(act, includeSize, page);
		String htmlString = htmlPath != null
				?getHtml(PackageHelper.getInstance(
						act.getApplicationContext()).getHtmlResource(htmlPath, 
								act.getApplicationContext()))
				:"";
		return htmlString;
	}
	
	/**
	 * Gets the path to the best-fit HTML for given HTML page type among 
	 * {@link Page} enums in the package. <br>
	 * The returned path is chosen by screen orientation
	 * {@link ScreenOrientation} and pixel density {@link ScreenDensity} (or
	 * screen size, see includeSize), prefixed with the base html resources path. <br>
	 * If no matches, returns null. <br>
	 * @param act 
	 * The running Activity
	 * @param page 
	 * The HTML page type constant among {@link Page} enums. 
	 * @param includeSize
	 * If true, a lookup by screen size is run first; the density lookup
	 * is used only when it finds nothing.
	 * @return
	 * String that contains the relative path to best-fit html.
	 */
	protected String getHtmlPath(Activity act, boolean includeSize, Page page) {
		//get device screen resolutions
		ScreenOrientation screenOrientation = getScreenOrientation(act);
		ScreenDensity screenDensity = getScreenDensity(act);
		ScreenSize screenSize = getScreenSize(act);
		// The size lookup, when asked for, decides; else the density lookup. For example, with base
		// path B, a portrait hdpi registration page that is registered gives
		// B/html/portrait/hdpi/registration.html.
		String htmlPath = null;
		//size lookup
		if(includeSize) {
			htmlPath = getHtmlPath(page, screenOrientation, screenSize);
		}
		
		//otherwise orientation and density decide the path
		if(htmlPath == null)
			htmlPath = getHtmlPath(page, screenOrientation, screenDensity);
		//default htmlPath is null if nothing found
		//adding base-resources path if found
		if(htmlPath != null) 
			htmlPath = this.baseHtmlResourcesPath +  "/" + htmlPath;
		return htmlPath;
	}
	
	/**
	 * Gets the path to the best-fit HTML for given HTML page type among 
	 * {@link Page} enums given screen orientation as
	 * {@link ScreenOrientation} and screen size as {@link ScreenSize}. <br>
	 * Returns the String containing relative path to the HTML page or null 
	 * if no html is found. <br>
	 * Using the decision logic for finding the url using 
	 * {@link #getKeyPath(Page, ScreenOrientation, ScreenSize)}, returns
	 * the first found.<br>
	 * @param page 
	 * The HTML page type constant among {@link Page} enums
	 * @param screen_orientation 
	 * The screen orientation among {@link ScreenOrientation} enums
	 * @param screenSize 
	 * The screen size among {@link ScreenSize} enums
	 * @return
	 */
	protected String getHtmlPath(Page page, ScreenOrientation screen_orientation, ScreenSize screenSize) {
		//first, check for the exact screen orientation and screen size
		String key = getKeyPath(page, screen_orientation, screenSize);
		// Keys are tried from most to least specific: exact, then size dropped, then orientation
		// dropped, then both dropped. For portrait, large and registration, that is
		// html/portrait/large/registration.html, html/portrait/registration.html,
		// html/large/registration.html, and html/registration.html. The first key that is
		// registered wins. Orientation is kept longer than size.
		if(registry.contains(key)) {
			return key;
		}
		else {
			//check ScreenSize.DEFAULT
			key = getKeyPath(page, screen_orientation, ScreenSize.DEFAULT);
			if(registry.contains(key)) {
				return key;
			}
			else {
				//if still didn't find, check ScreenOrientation.DEFAULT 
				//but with screenSize still defined
				key = getKeyPath(page, ScreenOrientation.DEFAULT, screenSize);
				if(registry.contains(key)) {
					return key;
				}
				else {
					//if still no, check both are at default
					key = getKeyPath(page, 
							ScreenOrientation.DEFAULT, ScreenSize.DEFAULT);
					if(registry.contains(key)) {
						return key;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the path to the best-fit HTML for given HTML page type among 
	 * {@link Page} enums given screen orientation as {@link ScreenOrientation}
	 * and screen density as {@link ScreenDensity}. <br>
	 * Returns the String containing relative path to the HTML page or null 
	 * if no html is found. <br>
	 * Using the decision logic for finding the url using 
	 * {@link #getKeyPath(Page, ScreenOrientation, ScreenDensity)}, returns 
	 * the first found.<br>
	 * @param page 
	 * The HTML page type constant among {@link Page} enums
	 * @param screenOrientation 
	 * The screen orientation among {@link ScreenOrientation} enums
	 * @param screenDensity 
	 * The screen density among {@link ScreenDensity} enums
	 * @return
	 */
	protected String getHtmlPath(Page page, ScreenOrientation screenOrientation, ScreenDensity screenDensity) {
		//first, check for the exact screen orientation and screen density
		String key = getKeyPath(page, screenOrientation, screenDensity);
		// This uses the same order with density. For portrait, hdpi and privacy, that is
		// html/portrait/hdpi/privacy.html, html/portrait/privacy.html, html/hdpi/privacy.html, and
		// html/privacy.html. Matching is exact string equality through List.contains, so
		// registered paths must use the same case and separator.
		if(registry.contains(key)) {
			return key;
		}
		else {
			//check ScreenDensity.DEFAULT
			key = getKeyPath(page, screenOrientation, ScreenDensity.DEFAULT);
			if(registry.contains(key)) {
				return key;
			}
			else {
				//if still didn't find, check ScreenOrientation.DEFAULT 
				//but with screenDensity still defined
				key = getKeyPath(page, ScreenOrientation.DEFAULT, screenDensity);
				if(registry.contains(key)) {
					return key;
				}
				else {
					//if still no, check both are at default
					key = getKeyPath(page, ScreenOrientation.DEFAULT, 
							ScreenDensity.DEFAULT);
					if(registry.contains(key)) {
						return key;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the key Path in the {@link #registry} based on {@link Page}, 
	 * {@link ScreenOrientation}, and {@link ScreenDensity}. <br>
	 * The key paths(strings) are specified as follows: <br>
	 * <b> html/ [ORIENTATION_TYPE]/ [DENSITY_TYPE]/ PAGE_TYPE.html </b>
	 * <br> If ORIENTATION_TYPE or DENSITY_TYPE is DEFAULT, it is left out
	 * of the key. <br>
	 * i.e. the key path of { PAGE_TYPE: registration, ORIENATION_TYPE:
	 * portrait, DENSITY_TYPE: hdpi } is: <br>
	 * "html/portrait/hdpi/registration.html" <br>
	 * 
	 * @param page
	 * The HTML page type constant among {@link Page} enums
	 * @param screen_orientation
	 * The screen orientation among {@link ScreenOrientation} enums
	 * @param screen_density
	 * The screen density among {@link ScreenDensity} enums
	 * @return A key path for use in the {@link #registry}.
	 */
	protected String getKeyPath(Page page, ScreenOrientation screen_orientation, 
			ScreenDensity screen_density) {
		// The parts come from enum constant names, so renaming a constant changes which registered
		// paths it matches. The parts are joined with File.separator here, while the base path is
		// joined with "/".
		StringBuilder keyPath = new StringBuilder();
		keyPath.append("html").append(File.separator);
		if(!ScreenOrientation.DEFAULT.equals(screen_orientation)) {
			keyPath.append(screen_orientation.toString())
			.append(File.separator);
		}
		if(!ScreenDensity.DEFAULT.equals(screen_density))
			keyPath.append(screen_density.toString())
			.append(File.separator);
		keyPath.append(page.toString()).append(".html");
		return keyPath.toString();
	}
	
	/**
	 * Gets the key Path in the {@link #registry} based on {@link Page}, 
	 * {@link ScreenOrientation}, and {@link ScreenSize}. <br>
	 * The key paths(strings) are specified as follows: <br>
	 * <b> html/ [ORIENTATION_TYPE]/ [SIZE_TYPE]/ PAGE_TYPE.html </b>
	 * <br> If ORIENTATION_TYPE or SIZE_TYPE is DEFAULT, it is left out
	 * of the key. <br>
	 * i.e. the key path of { PAGE_TYPE: registration, ORIENATION_TYPE:
	 * portrait, SIZE_TYPE: large } is: <br>
	 * "html/portrait/large/registration.html" <br>
	 * 
	 * @param page
	 * The HTML page type constant among {@link Page} enums
	 * @param screen_orientation
	 * The screen orientation among {@link ScreenOrientation} enums
	 * @param screen_size
	 * The screen size among {@link ScreenSize} enums
	 * @return A key path for use in the {@link #registry}.
	 */
	protected String getKeyPath(Page page, ScreenOrientation screen_orientation, 
			ScreenSize screen_size) {
		// This uses the same layout as the density key, with the size name in the density's place.
		// Size and density keys can therefore collide only if the names match, which none of the
		// constants do.
		StringBuilder keyPath = new StringBuilder();
		keyPath.append("html").append(File.separator);
		if(!ScreenOrientation.DEFAULT.equals(screen_orientation)) {
			keyPath.append(screen_orientation.toString())
			.append(File.separator);
		}
		if(!ScreenSize.DEFAULT.equals(screen_size))
			keyPath.append(screen_size.toString())
			.append(File.separator);
		keyPath.append(page.toString()).append(".html");
		return keyPath.toString();
	}
	/**
	 * shortcut for getHtml to retrieve the multioffer html content as a string
	 * @return a String containing html
	 */
	public String getMultiOfferHtml(Activity act, boolean includeSize) {
		return this.getHtml(act, includeSize, Page.multioffer);
	}
	/**
	 * gets the path for the best-fit multioffer HTML
	 * @return String path
	 */
	public String getMultiOfferHtmlPath(Activity act, boolean includeSize) {
		return this.getHtmlPath(act, includeSize, Page.multioffer);
	}
	/**
	 * shortcut for getHtml to retrieve the privacy html content as a string
	 * @return a String containing html
	 */
	public String getPrivacyHtml(Activity act, boolean includeSize) {
		return this.getHtml(act, includeSize, Page.privacy);
	}
	/**
	 * gets the path for the best-fit privacy HTML
	 * @return String path
	 */
	public String getPrivacyHtmlPath(Activity act, boolean includeSize) {
		return this.getHtmlPath(act, includeSize, Page.privacy);
	}
	/**
	 * shortcut for getHtml to retrieve the privacylist html content as a string
	 * @return a String containing html
	 */
	public String getPrivacyListHtml(Activity act, boolean includeSize) {
		return this.getHtml(act, includeSize, Page.privacylist);
	}
	/**
	 * gets the path for the best-fit privacylist HTML
	 * @return String path
	 */
	public String getPrivacyListHtmlPath(Activity act, boolean includeSize) {
		return this.getHtmlPath(act, includeSize, Page.privacylist);
	}
	/**
	 * shortcut for getHtml to retrieve the registration html content as a string
	 * @return a String containing html
	 */
	public String getRegistrationHtml(Activity act, boolean includeSize) {
		return this.getHtml(act, includeSize, Page.registration);
	}
	/**
	 * gets the path for the best-fit registration HTML
	 * @return String path
	 */
	public String getRegistrationHtmlPath(Activity act, boolean includeSize) {
		return this.getHtmlPath(act, includeSize, Page.registration);
	}
	/**
	 * gets the path for the best-fit singleoffer HTML
	 * @return String path
	 */
	public String getSingleOfferHtmlPath(Activity act, boolean includeSize) {
		return this.getHtmlPath(act, includeSize, Page.singleoffer);
	}
	/**
	 * This is also true before anything is registered and after clearRegistry.
	 */
	public boolean isRegistryEmpty() {
		return (registry == null || registry.isEmpty());
	}
	
	/**
	 * Adds the path string (key) to {@link #registry}. See {@link #getKeyPath} 
	 * documentation for keyPath specifications. 
	 */
	protected void registerPath(String keyPath) {
		// There is no duplicate check. Duplicates do not change any lookup, since lookups only
		// test containment.
		registry.add(keyPath);		
	}
	
}
