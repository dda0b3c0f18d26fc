package com.belmetix.mobile.webview.utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Sends one GET or POST off the UI thread. It forwards the pre-execute, post-execute and cancel
 * callbacks to an optional delegate.
 */
public class HttpAsyncTask extends AsyncTask<Object, Void, Integer>
{
	private HttpAsyncTaskDelegate delegate = null;
	
	public interface HttpAsyncTaskDelegate {
		/**
		 * Executed when the AsyncTask is cancelled. If not cancelled, this method
		 * is not called.
		 */
		public void onCancelled();
		/**
		 * Executed after the AsyncTask finishes executing in the background. This method
		 * is executed in the UI thread.
		 * @param result : http status, or 0 when the request failed
		 */
		public void onPostExecute(int result);
		/**
		 * Executed before the AsyncTask is about to execute in the background. This method
		 * is executed in the UI thread.
		 */
		public void onPreExecute();
	}
	
	public HttpAsyncTask(HttpAsyncTaskDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	/**
	 * @param: params[0] = url request string
	 * @param: params[1] = Boolean isGet or Post
	 * @param: params[2] = map of headers to be added to request
	 */
	protected Integer doInBackground(Object... params) {
		// params must hold a String, a non-null Boolean, and a header map or null. Other types
		// fail the cast, and a null Boolean fails on unboxing.
		String request = (String) params[0];
		boolean isGet = (Boolean) params[1];
		Map<String, String> headers = (Map<String, String>)params[2];
		
        // instantiates a new http client
        DefaultHttpClient httpclient = 
        		new DefaultHttpClient(new BasicHttpParams());
 
        HttpRequestBase httpRequest = null;
        if(isGet)
        	httpRequest = new HttpGet(request);
        else
			httpRequest = new HttpPost(request);
        
        // add headers if needed
        if(headers != null) {
        	// One header is added per map entry, in the map's iteration order.
        	for(String key : headers.keySet()) {
        		httpRequest.addHeader(key, headers.get(key));
        	}
        }
 
        try {
        	HttpResponse resp = httpclient.execute(httpRequest);
        	Log.d("Belmetix SDK",
        			"Posted request to " + request + " Headers are " + headers
        			+ " Response is " + resp.getStatusLine());
        	return resp.getStatusLine().getStatusCode();
        } catch (ClientProtocolException e) {
			Log.e("Belmetix SDK" , "Unknow http request client protocol", e);
		} catch (IOException e) {
			Log.e("Belmetix SDK" , "Error posting http request", e);
		} finally {
			// Shutting the client down releases its connection and socket.
			httpclient.getConnectionManager().shutdown();
		}
        
		// A failed request returns 0, a sent one its http status. Errors are only logged.
		return 0;
	}
	
    @Override
    protected void onCancelled() {
    	// When no delegate was given, all three callbacks do nothing.
    	if(delegate != null) {
    		delegate.onCancelled();
    	}
    }
    
    @Override
    protected void onPostExecute(Integer result) {
    	if(delegate != null) {
    		delegate.onPostExecute(result);
    	}
    }
    
	@Override
	protected void onPreExecute() {
		if(delegate != null) {
			delegate.onPreExecute();
		}
	}

}
