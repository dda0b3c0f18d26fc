/*
 * Callback pair for a Request: a failure message, or the result text with timings.
 */
package com.tapfortap;

import java.util.Map;

interface RequestListener
{
    void onFail(String message);
    void onResult(String result, Map<String, String> times);
}
