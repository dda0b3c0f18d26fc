/*
 * Locates and loads the SDK's bundled web content and resource ids for an Android app. A lazily
 * created singleton scans the app's files directory for a js-client tree under pflx_res, falling
 * back to pflx_res_old, and collects its .html files. getHtmlPaths also records the base URL that
 * those relative paths are resolved against. HTML streams come from the belmetix_sdk.jar asset
 * when it can be opened, otherwise from raw resources. The version file is parsed with a SAX
 * handler that gathers string elements into Properties.
 */
package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PackageHelper 
{
	/**
	 * With .xml appended, this name is looked for among the top-level assets in getHtmlPaths and
	 * opened from the js-client folder in loadBelmetixSdkVersion.
	 */
	private static final String BelmetixSdkVersionBasename = "pflx_version";
	private final static String RES_PATH = "pflx_res";
	private final static String OLD_RES_PATH = "pflx_res_old";
	private final static String RES_JS_CLIENT = "js-client";
	private static final int BUFFERED_READER_SIZE = 256;
	
	/**
	 * Set by the first createInstance or getInstance call; later calls return it and ignore their
	 * context.
	 */
	private static PackageHelper instance = null;
	private PackageHelper(Context context)
	{
	}

	/**
	 * Stays null until getHtmlPaths reaches the point where it picks a base URL, so
	 * getBaseHtmlResourcesPath should be called after it.
	 */
	private String baseHtmlResourcesPath = null;
	
	public static String convertStreamToString(InputStream is) throws IOException 
	{
	    if (is != null) 
	    {
	        StringBuilder sb = new StringBuilder();
	        try 
	        {
	            // Decoding is fixed to UTF-8, and readLine drops each terminator, so every line
	            // comes back followed by a single '\n': "a\r\nb" yields "a\nb\n".
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), BUFFERED_READER_SIZE);
	            String line;
	            while ((line = reader.readLine()) != null) {
	                sb.append(line).append('\n');
	            }
	        } finally {
	            is.close();
	        }
	        return sb.toString();
	    } else {        
	        return "";
	    }
	}


    public static PackageHelper createInstance(Context context)
    {
    	if(instance == null)
    	{
    		instance = new PackageHelper(context);
    	}
    	return instance;
    }
    
    private void fillPaths(File root, String currentPath, List<String> list)
    {
    	try
    	{
    		if(!root.exists()) return;
	    	if(! root.isDirectory() ) return;
	    	String [] children = root.list();
	    	if(children==null) return;
	    	for(int i = 0; i < children.length; i++)
	    	{
	    		// A name ending in .html is recorded relative to the scan root, so b.html found
	    		// under html/a gives "html/a/b.html". Every other name is recursed into, and plain
	    		// files stop at the isDirectory check.
	    		if(children[i]!=null && children[i].endsWith(".html"))
	    		{
	    			list.add(currentPath+File.separator+children[i]);
	    			continue;
	    		}
	    		fillPaths(new File(root,children[i]), currentPath+File.separator+children[i], list);
	    	}
    	}
    	catch(Exception e)
    	{
    		Log.e("Belmetix SDK", "Not able to find html paths", e);
    	}
	
    }
    
    public static PackageHelper getInstance(Context context)
    {
    	if(instance==null)
    		instance = createInstance(context);
    	if(instance==null)
    		throw new IllegalStateException();
    	return instance;
    }
    private InputStream getJarResource(JarInputStream jarStream, String file)
	{
		try
		{
			JarEntry entry = null;
			while ((entry = jarStream.getNextJarEntry()) != null)
			{
				// The match is by substring and the first entry in jar order wins, so "index"
				// matches "html/index.html".
				if (entry.getName().contains(file))
				{
					// The jar stream itself is returned, positioned at the matching entry, so
					// reading it yields only that entry's bytes and the caller must close it.
					return jarStream;
				}
			}
		}
		catch (IOException e)
		{
			Log.e("Belmetix SDK", "Unknown jar resource", e);
		}
		try
		{
			jarStream.close();
		}
		catch (IOException e)
		{
		}
		return null;
	}
    
    public String getBaseHtmlResourcesPath() 
    {
		return baseHtmlResourcesPath;
	}
	public int getDrawableId(String drawableName, Context context)
	{
		return getIdentifier(drawableName, "drawable", context);
	}
	
	public List<String> getHtmlPaths(Context context)
	{
		List<String> retval = new ArrayList<String>();
		File root = new File( new File(context.getFilesDir(), RES_PATH), RES_JS_CLIENT );
		// The current tree is used when it has an html folder; otherwise the old tree is tried. If
		// neither has one, null is returned and the base path is left unchanged.
		if(!(new File(root,"html")).exists()) root = new File( new File(context.getFilesDir(), OLD_RES_PATH), RES_JS_CLIENT );
		if(!(new File(root,"html")).exists())
		{
			Log.e("Belmetix SDK", "Error while scanning for html files");
			return null;
		}
		root = new File(root, "html");
		
    	String[] list;
    	try
    	{
    		list = context.getAssets().list("");
    	}
    	catch(IOException e)
    	{
    		list = null;
    	}
    	// Use the assets directly when they ship the version file.
    	if (list != null && list.length > 0 && Arrays.asList(list).contains(BelmetixSdkVersionBasename+".xml")) 
    		baseHtmlResourcesPath = "file:///android_asset";
    	else
    		baseHtmlResourcesPath = "file://"+root.getParentFile().getPath();
    	fillPaths(root,"html",retval);
    	return retval;
	}


	public InputStream getHtmlResource(String htmlName, Context context)
	{
		JarInputStream stream = getJarInputStream(context);
		if (stream == null)
		{
			int resource = getIdentifier(htmlName, "raw", context);
			// Resources.getIdentifier returns 0 for an unknown name, so only positive ids are
			// opened.
			if (resource > 0)
			{
				return context.getResources().openRawResource(resource);
			}
			return null;
		}
		else
		{
			// Once the jar opens, raw resources are never consulted, even if the name is not in
			// the jar.
			return getJarResource(stream, htmlName);
		}
		
	}
	
	
	public int getIdentifier(String resourceId, String type, Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException();
		}
		return context.getResources().getIdentifier(resourceId, type, context.getPackageName());

	}
	public int getItemId(String itemName, Context context)
	{	
	    return getIdentifier(itemName, "id", context);
	}

	public JarInputStream getJarInputStream(Context context)
	{
		try
		{
			return new JarInputStream(context.getAssets().open("belmetix_sdk.jar"));
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	public int getLayoutId(String layoutName, Context context)
	{	
	    return getIdentifier(layoutName, "layout", context);
	}
	
	public Properties loadBelmetixSdkVersion(Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException();
		}
		FileInputStream fstream = null;
		
		try 
		{
			File pflxResFolder = new File( new File(context.getFilesDir(), RES_PATH), RES_JS_CLIENT );
			File pflxVersionFile = new File(pflxResFolder, BelmetixSdkVersionBasename + ".xml");
    		fstream = new FileInputStream(pflxVersionFile);
		} 
		catch (FileNotFoundException e) 
		{
			Log.e("Belmetix SDK", "Not able to open pflx version file");
		}
		
		return parseBelmetixStrings(fstream, new Properties());
	}
	
	protected Properties parseBelmetixStrings(InputStream stream, Properties props) 
    {  
    	/* Get a SAXParser from the SAXParserFactory. */ 
    	SAXParserFactory spf = SAXParserFactory.newInstance();
    	try 
    	{
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// Parser does not support these switches; keep its defaults.
			}
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			BelmetixStringsHandler stringsHandler = new BelmetixStringsHandler(props);
			xr.setContentHandler(stringsHandler);
			// The stream is closed after parsing, whether parsing succeeds or throws.
			try (stream)
			{
				xr.parse(new InputSource(stream));
				// When props is non-null, the handler keeps it, so this returns that same object
				// filled in.
				return stringsHandler.getProperties();
			}
			catch (IOException e) {}
		} 
    	catch (ParserConfigurationException e) 
		{
    		Log.e("Belmetix SDK", "Error parsing string properties", e);
		}
    	catch (SAXException e) 
		{
			Log.e("Belmetix SDK", "Error on SAX parsing string properties", e);
		} 
    	
    	// After a configuration, SAX or I/O error, props is returned with whatever entries were
    	// stored before the failure.
    	return props;
    }
}
