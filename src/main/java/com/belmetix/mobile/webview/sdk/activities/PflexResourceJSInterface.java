/*
 * Lets page JavaScript read and write resource content and start background resource updates. Read
 * and set calls are forwarded to BaseActivity. updateResource turns its string arguments into a
 * header map, absolute paths under the app's files directory and a Boolean, then starts
 * UpdateResourceTask. Completion reaches the page through updateResourceCallback, which posts an
 * UpdateResourceRunnable to the UI thread to fire a JavaScript event.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;
import com.belmetix.mobile.webview.utilities.UpdateResourceTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PflexResourceJSInterface implements IPflexJSInterface {

	private BaseActivity baseActivity = null;
	
	protected PflexResourceJSInterface(BaseActivity baseActivity)
	{
		this.baseActivity = baseActivity;
	}
	
	@JavascriptInterface
	public String getResourceContent(final String resourcePath, final String isDefault, final String key)
	{
		// Boolean.valueOf gives true only for "true" in any letter case; null or any other text
		// gives false.
		return this.baseActivity.getResourceContent(resourcePath, Boolean.valueOf(isDefault), key);
	}
	
	@JavascriptInterface
	public String getResourceData(String resourceKey, String dataKey) {
		return this.baseActivity.getResourceData(resourceKey, dataKey);
	}
	
	@JavascriptInterface
	public void setResourceData(String resourceKey, String dataKey, String dataValue) {
		this.baseActivity.setResourceData(resourceKey, dataKey, dataValue);
	}
	
	@SuppressWarnings("unchecked")
	@JavascriptInterface
	public void updateResource(String resourceKey, String resourceContentUrl,
			String currentFile, String oldFile, String tempFile,
			String httpHeaders, String extract, String newVersionCode,
			String checksum) {
		// Header names and values come from a JSON object; if parsing fails, the task still runs
		// with an empty map or with the pairs read before the error.
		Map<String, String> headers = new HashMap<String, String>();
		try {
			JSONObject headersJson = new JSONObject(httpHeaders);
			Iterator<String> iterator = headersJson.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				headers.put(key, headersJson.getString(key));
			}
		} catch (JSONException e) {
			Log.e("Belmetix SDK",
					"Error reading json object for headers", e);
		}
		
		Context context = this.baseActivity.getApplicationContext();
    	String dirPath = context.getFilesDir().getAbsolutePath();
    	
    	String currentPath = dirPath + "/" + currentFile;
    	String oldPath = dirPath + "/" + oldFile;
    	String tempPath = dirPath + "/" + tempFile;
    	// Each relative name is checked after canonical resolution, so a name such as "../x" that
    	// climbs out of the files directory stops the update before any task starts.
    	if (!isInsideDirectory(dirPath, currentPath) || !isInsideDirectory(dirPath, oldPath)
    			|| !isInsideDirectory(dirPath, tempPath)) {
    		Log.e("Belmetix SDK", "Resource path is outside of the files directory");
    		return;
    	}
    	
    	// The arguments are passed positionally in the order UpdateResourceTask reads them: download
    	// URL, expected MD5, the three paths, headers, extract, the key reported back and the new
    	// version code.
    	new UpdateResourceTask(this.baseActivity).execute(new Object[]{resourceContentUrl, checksum, currentPath,
    			oldPath, tempPath, headers, Boolean.valueOf(extract), resourceKey, newVersionCode});
	}
	
	/**
	 * True only when path resolves strictly below dirPath, since canonical paths resolve "." and
	 * ".." segments and symlinks. The added separator rejects a sibling such as "/d/files2" for
	 * base "/d/files". An empty name gives "/d/files/", which resolves to "/d/files" itself and so
	 * fails. An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String dirPath, String path) {
		try {
			String base = new File(dirPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 
	 * @param resourceName
	 * @param success
	 * @param updatedVersion the new version code
	 */
	public void updateResourceCallback(String resourceName, boolean success, String updatedVersion)
	{
		// This method is not exposed to JavaScript. It hops to the UI thread because the WebView
		// must be driven from there.
		this.baseActivity.runOnUiThread(new UpdateResourceRunnable(resourceName, success, updatedVersion));
	}
	
	class UpdateResourceRunnable implements Runnable
	{
		String resourceKey = null;
		boolean updateSuccessful;
		String newVersionCode;
		
		public UpdateResourceRunnable(String resourceKey, boolean updateSuccessful, String newVersionCode)
		{
			this.resourceKey = resourceKey;
			this.updateSuccessful = updateSuccessful;
			this.newVersionCode = newVersionCode;
		}
		
		public void run()
		{
			// Builds a javascript: URL so the page handler receives one object: for example, key
			// "theme", true and "5" give {resourceKey:'theme', updateSuccessful:true,
			// newVersionCode:'5'}. A null version code becomes the text 'null'.
			baseActivity.webView.loadUrl("javascript:PFLEX.UpdateResource.eventHandler.fire('onUpdateOfResource',{resourceKey:'"
							+ resourceKey
							+ "', updateSuccessful:"
							+ updateSuccessful
							+ ", newVersionCode:"
							+ "'" + newVersionCode + "'"
							+ "});");
		}
	}
}
