/*
 * Runs one resource update on a background thread in a fixed order: back up the current copy to
 * the old path, download into the temp path, check its checksum, move it over the current path,
 * then optionally extract both the current and old paths. The first failing step stops the run and
 * returns false. Any outcome reached inside the try is reported once to the activity through
 * doUpdateResourcesCallBack: success, a failed step, or a thrown Exception or Error. That callback
 * runs on the worker thread, not the UI thread.
 */
package com.belmetix.mobile.webview.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.activities.BaseActivity;

import java.util.Map;

public class UpdateResourceTask extends AsyncTask<Object, Integer, Boolean> 
{
	private BaseActivity baseActivity;
	
	public UpdateResourceTask(BaseActivity baseActivity)
	{
		this.baseActivity = baseActivity;
	}
	@Override
	protected Boolean doInBackground(Object... objects)
	{
		// Nine positional arguments are required, in the order read below; a short array or a bad
		// cast fails before the try, so no callback is made.
		if(objects == null || objects.length < 9)
		{
			throw new IllegalArgumentException("Invalid parameters for UpdateResourceTask");
		}
		String resourceURL = (String)objects[0];
		String resourceChecksum = (String)objects[1];
		String currentPath = (String)objects[2];
		String oldPath = (String)objects[3];
		String tempPath = (String)objects[4];
		@SuppressWarnings("unchecked")
		Map<String, String> headers = (Map<String, String>)objects[5];
		boolean extract = (Boolean) objects[6];
		String resourceKey = (String)objects[7];
		String updatedVersion = (String)objects[8];
		
		try 
		{
			//Copy the current resource from ${currentPath} to ${oldPath}
			if(!UpdateResourceUtil.copyResource(currentPath, oldPath))
			{
				Log.d(getClass().getName(), "Copying Resource from current to old location failed.");
				this.baseActivity.doUpdateResourcesCallBack(resourceKey, false, updatedVersion);
				return false;
			}
			
			//Download the resource from the server and store in ${tempPath}
			if(!UpdateResourceUtil.downloadResource(resourceURL, headers, tempPath))
			{
				Log.e(getClass().getName(), "Downloading Resource from server and storing in temp path failed.");
				this.baseActivity.doUpdateResourcesCallBack(resourceKey, false, updatedVersion);
				return false;
			}
			
			//Validate the checksum of downloaded file to ${resourceChecksum}
			String computedChecksum = UpdateResourceUtil.calculateChecksum(tempPath);
			// The comparison is exact and case-sensitive; a null expected checksum throws inside
			// the try and is reported as a failure.
			if(!resourceChecksum.equals(computedChecksum))
			{
				Log.e(getClass().getName(), "Downloading Resource checksum doesn't match with expected checksum.");
				this.baseActivity.doUpdateResourcesCallBack(resourceKey, false, updatedVersion);
				return false;
			}
			
			//Move resource from ${tempPath} to ${currentPath}
			if(!UpdateResourceUtil.moveResource(tempPath, currentPath))
			{
				Log.e(getClass().getName(), "Moving Resource temp path to current path failed.");
				this.baseActivity.doUpdateResourcesCallBack(resourceKey, false, updatedVersion);
				return false;
			}
			
			//Extract ${currentPath} and ${oldPath} if ${extract} is true.
	        if(extract && !UpdateResourceUtil.extractResource(currentPath))
	        {
	        		//Something happened while extracting ${currentPath}
	                Log.e(getClass().getName(), "Extracting Resource to current path failed.");
					this.baseActivity.doUpdateResourcesCallBack(resourceKey, false, updatedVersion);
	                return false;	 
	        }
	        
	        // The old path is only extracted after the current one succeeded.
	        if(extract && !UpdateResourceUtil.extractResource(oldPath))
	        {
	                //Something happened while extracting ${oldPath}
	                Log.e(getClass().getName(), "Extracting Resource to old path failed.");
					this.baseActivity.doUpdateResourcesCallBack(resourceKey, false, updatedVersion);
	                return false;	  
	        }
		}
		catch (Exception e)
		{
				Log.e("Belmetix SDK", "ResourceUpdateTask failed: ", e);
				this.baseActivity.doUpdateResourcesCallBack(resourceKey, false, updatedVersion);
				return false;
		}
		catch (Error e)
		{
				// Errors are still reported as a failure before being rethrown, so the activity
				// hears the outcome.
				this.baseActivity.doUpdateResourcesCallBack(resourceKey, false, updatedVersion);
				throw e;
		}
		this.baseActivity.doUpdateResourcesCallBack(resourceKey, true, updatedVersion);
		return true;
	}
	
	
}
