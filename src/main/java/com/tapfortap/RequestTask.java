/*
 * Sends one SDK request as a URL-encoded POST on a background thread and reports the outcome to
 * the request's listener on the UI thread. doInBackground adds the shared identity, device and
 * stored timing parameters, posts to the address built by TapForTap.urlFor, and reads the body
 * line by line, unzipping it when the response is gzipped. It then either returns the payload
 * lines or returns null and sets failureReason. Lines starting with "assets" in a successful body
 * go to the AssetManager instead of the result. onPostExecute reads requestTimes and
 * failureReason, which were written in the background, and calls onResult or onFail.
 */
package com.tapfortap;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class RequestTask extends AsyncTask<Request, Integer, String> {
  private static final String TAG = "com.tapfortap.RequestTask";

  private Request request;
  /**
   * Timing marks for this request, as millisecond strings. They are filled in doInBackground and
   * handed to onResult, where check-in stores them with Utils.addRequestTimes.
   */
  Map<String, String> requestTimes;

  /**
   * Reason passed to onFail when no usable response arrives. It is replaced by the server's reason
   * line or by "encoding error".
   */
  private String failureReason = "network error";

  @Override
  protected String doInBackground(Request... requests) {
    requestTimes = new HashMap<String, String>();
    requestTimes.put("request_start", System.currentTimeMillis() + "");

    // Only the first argument is used, and its params list is changed in place.
    request = requests[0];

    if (TapForTap.testMode)
      request.params.add(new BasicNameValuePair("test", "true"));
    request.params.add(new BasicNameValuePair("platform_id", "android"));
    request.params.add(new BasicNameValuePair("api_key", TapForTap.getApiKey()));
    request.params.add(new BasicNameValuePair("bundle_id", TapForTap.getPackageName()));
    request.params.add(new BasicNameValuePair("sdk_version", TapForTap.SDK_VERSION));
    request.params.add(new BasicNameValuePair("asset_version", AssetManager.getManager().getVersion() + ""));
    request.params.addAll(TapForTap.getDeviceInfo());
    // Stored timings are flattened into indexed form fields. For example, a map {name=check-in} at
    // index 0 becomes request_times[0][platform]=android and request_times[0][name]=check-in.
    List<Map<String, String>> times = Utils.getRequestTimes();
    for (int i = 0; i < times.size(); i++) {
      Map<String, String> timeMap = times.get(i);
      request.params.add(new BasicNameValuePair("request_times[" + i + "][platform]", "android"));
      for (String key : timeMap.keySet()) {
        request.params.add(new BasicNameValuePair("request_times[" + i + "][" + key + "]", timeMap.get(key)));
      }
    }

    HttpClient client = new DefaultHttpClient();
    HttpPost post = new HttpPost(TapForTap.urlFor(request.path));
    HttpResponse response = null;
    try {
      post.setEntity(new UrlEncodedFormEntity(request.params, "UTF-8"));
      if (!post.containsHeader("Accept-Encoding")) {
        // gzip is requested, and the response's Content-Encoding header decides below whether to
        // unzip.
        post.addHeader("Accept-Encoding", "gzip");
      }
      response = client.execute(post);
    } catch (ClientProtocolException e) {
      Log.d(TAG, "Failed to request " + request.path, e);
    } catch (IOException e) {
      Log.d(TAG, "Failed to request " + request.path, e);
    }

    // A failed execute leaves response null, and a status line without "200" is handled the same
    // way. Both shut down the connections and return null, so onFail receives "network error".
    if (response == null || !response.getStatusLine().toString().contains("200")) {
      Log.d(TAG, "Failed to request " + request.path);
      client.getConnectionManager().shutdown();
      return null;
    } else {
      Utils.clearRequestTimes();
      requestTimes.put("request_finish", System.currentTimeMillis() + "");
      InputStream content = null;
      InputStream input = null;
      InputStreamReader inputReader = null;
      BufferedReader reader = null;
      try {
        content = response.getEntity().getContent();
        Header encoding = response.getFirstHeader("Content-Encoding");
        if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
          input = new GZIPInputStream(content);
        }
        // Decodes as UTF-8 through the gzip wrapper when one was created, otherwise from the raw
        // stream.
        inputReader = new InputStreamReader(input != null ? input : content, "UTF-8");
        reader = new BufferedReader(inputReader, 8 * 1024);
        String line;
        List<String> lines = new ArrayList<String>();
        while ((line = reader.readLine()) != null) {
          lines.add(line);
        }
        Utils.clearRequestTimes();
        List<String> outLines = new ArrayList<String>();
        // The first line is the status, and an empty body counts as "fail". With "ok", every other
        // non-blank line is kept in order and joined with newlines, so "ok\nfoo\n\nbar" yields
        // "foo\nbar".
        String status = lines.size() > 0 ? lines.get(0) : "fail";
        if (status.equals("ok")) {
          for (String innerLine : lines) {
            if (innerLine != null && !innerLine.trim().equals("") && !innerLine.equals("ok")) {
              // "assets <version> <encoded>" lines update the cached assets instead of being returned
              if (innerLine.startsWith("assets")) {
                // The version starts at index 7, just after "assets ", and ends at the next space.
                // For example, "assets 12 a=b" gives version 12 and decodes "a=b".
                int secondSpace = innerLine.indexOf(" ", 7);
                int version = Integer.parseInt(innerLine.substring(7, secondSpace));
                Map<String, String> map = Utils.decodeLine(innerLine.substring(secondSpace + 1));
                AssetManager.getManager().update(version, map);
              } else {
                outLines.add(innerLine);
              }
            }
          }
          return TextUtils.join("\n", outLines);
        } else {
          // The second line carries "reason=<url-encoded text>", so "reason=bad%20key" becomes
          // "bad key". Without a second line the default reason stays.
          if (lines.size() > 1)
            failureReason = URLDecoder.decode(lines.get(1).replace("reason=", ""), "UTF-8");
          Log.d(TAG, "failed to request " + request.path + ": " + failureReason);
          return null;
        }
      } catch (UnsupportedEncodingException e) {
        Log.d(TAG, "Failed to request " + request.path, e);
        failureReason = "encoding error";
      } catch (IOException e) {
        Log.d(TAG, "Failed to request " + request.path, e);
      } finally {
        // Closes each stream layer that was opened and ignores close errors. The client shuts down
        // on every path, including the returns inside the try.
        try {
          if (content != null)
            content.close();
          if (input != null)
            input.close();
          if (inputReader != null)
            inputReader.close();
          if (reader != null)
            reader.close();
        } catch (IOException e) {
        }
        client.getConnectionManager().shutdown();
      }
      // Reached only after a caught exception, so onFail gets the current failureReason.
      return null;
    }
  }

  @Override
  protected void onPostExecute(String body) {
    if (body != null)
    request.listener.onResult(body, requestTimes);
    else
    request.listener.onFail(failureReason);
  }

}
