/*
 * Carries a request's endpoint path, name-value parameters and result listener, and is handed to
 * RequestTask to run.
 */
package com.tapfortap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

class Request
{
    String path;
    List<NameValuePair> params;
    RequestListener listener;
    
    Request(String path)
    {
        // The shorter constructors fill in a new empty list and a listener whose callbacks do
        // nothing.
        this(path, new ArrayList<NameValuePair>(), new RequestListener() {
            @Override public void onResult(String result, Map<String, String> times) {}

            @Override public void onFail(String message) {}
        });
    }
    
    Request(String path, RequestListener listener)
    {
        this(path, new ArrayList<NameValuePair>(), listener);
    }
    
    Request(String path, List<NameValuePair> params)
    {
        this(path, params, new RequestListener() {
            @Override public void onResult(String result, Map<String, String> times) {}

            @Override public void onFail(String message) {}
        });
    }
    
    Request(String path, List<NameValuePair> params, RequestListener listener)
    {
        this.path = path;
        // The list is stored, not copied, so later changes by the caller are visible here.
        this.params = params;
        this.listener = listener;
    }
    
}
