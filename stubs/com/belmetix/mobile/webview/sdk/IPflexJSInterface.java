// Missing part of the ad SDK (outside code): the type of the JS bridges a page's web view gets.
package com.belmetix.mobile.webview.sdk;

public interface IPflexJSInterface {
}
