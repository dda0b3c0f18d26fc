package com.belmetix.mobile.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;
import com.belmetix.mobile.webview.utilities.LocationHelper;
import com.belmetix.mobile.webview.utilities.PackageHelper;
import com.belmetix.mobile.webview.utilities.RegistrationStorage;
import com.belmetix.mobile.webview.utilities.VersionBaseHelper;
import com.belmetix.mobile.webview.utilities.VersionHelper;
import com.belmetix.server.OfferServer;
import com.dorvaro.ads.BelmetixAd;
import com.dorvaro.ads.MediationExample;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.google.ads.mediation.MediationAdRequest;

import org.htmlunit.BrowserVersion;
import org.htmlunit.NicelyResynchronizingAjaxController;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.util.NameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * What a device gives the ad SDK in the tests: a fresh SDK per test (its singletons outlive a
 * Robolectric test), the stand-in offer server, and web views that run their pages (HtmlUnit,
 * with the screen's JS bridges).
 */
final class Sdk {
	static final String[] BRIDGES = {"Activity", "ActivityVersionHelper", "ActivityDevice", "ActivityStorage", "ResourceUpdate"};
	private static final List<WebClient> BROWSERS = new ArrayList<>();

	private Sdk() {
	}

	static OfferServer prepare() {
		Host.prepare();
		reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
		return OfferServer.start();
	}

	/** Drops the SDK's singletons, which would outlive the test's application, and the pages run. */
	static void reset() {
		BROWSERS.forEach(WebClient::close);
		BROWSERS.clear();
		for (Class<?> type : new Class<?>[] {PackageHelper.class, VersionHelper.class, VersionBaseHelper.class, LocationHelper.class, AdManager.class}) {
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		ReflectionHelpers.setStaticField(LocationHelper.class, "cachedLocation", null);
		ReflectionHelpers.setStaticField(HtmlPageRegistry.class, "_instance", null);
	}

	/** Stores the registration of a user who signed up before. */
	static void signedUp() {
		Application app = RuntimeEnvironment.getApplication();
		RegistrationStorage storage = new RegistrationStorage(app, AdManager.getKeystoreFilename());
		storage.put("first_name", "Ann");
		storage.put("email", "ann@example.com");
		storage.put("postal_code", "11201");
		storage.put("country", "US");
		storage.commit(app);
	}

	/** Requests an ad from the custom event and shows it, as the mediation does, and runs past its delay. */
	static Intent request(Activity activity) {
		BelmetixAd ad = new BelmetixAd();
		ad.requestInterstitialAd(new MediationExample.Heard(), activity, "", "", new MediationAdRequest());
		ad.showInterstitial();
		Host.run(2100);
		return started();
	}

	/** Points the manager's AppInfo at an address of the stand-in offer server. */
	static void pointAt(String url) throws Exception {
		AdManager.getAdManagerInstance(RuntimeEnvironment.getApplication()).getAppInfo().put("pflexadsUrl", url);
	}

	/** The next screen started, or null. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates the screen the intent starts, as the system would, and lets it set up its web view. */
	static <T extends Activity> T open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		Host.idle();
		return screen;
	}

	static WebView webView(Activity screen) {
		return ReflectionHelpers.getField(screen, "webView");
	}

	/** Runs the page the screen's web view loaded, with the bridges the screen added to it. */
	static HtmlPage page(Activity screen) throws Exception {
		WebView view = webView(screen);
		WebClient browser = new WebClient(BrowserVersion.CHROME);
		BROWSERS.add(browser);
		browser.setAjaxController(new NicelyResynchronizingAjaxController());
		browser.setWebConnection(new UrlConnection());
		browser.setJavaScriptEngine(new JavaScriptEngine(browser) {
			@Override
			public void initialize(WebWindow window, Page page) {
				super.initialize(window, page);
				for (String name : BRIDGES) {
					ScriptableObject.defineProperty(window.getScriptableObject(), name,
							new Bridge(shadowOf(view).getJavascriptInterface(name)), ScriptableObject.READONLY);
				}
			}
		});
		HtmlPage page = browser.getPage(shadowOf(view).getLastLoadedUrl());
		browser.waitForBackgroundJavaScript(5000);
		return page;
	}

	/** Waits for the SDK to load a javascript: URL into the screen's web view, and runs it in the page. */
	static void deliver(Activity screen, HtmlPage page) {
		WebView view = webView(screen);
		Host.until(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
		page.executeJavaScript(shadowOf(view).getLastLoadedUrl().substring("javascript:".length()));
	}

	/**
	 * Fetches http resources with java.net: HtmlUnit's own client is Apache's, whose classes
	 * clash with the older ones in android-all.
	 */
	static final class UrlConnection implements WebConnection {
		@Override
		public WebResponse getResponse(WebRequest request) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
			connection.setRequestMethod(request.getHttpMethod().name());
			connection.setInstanceFollowRedirects(false);
			request.getAdditionalHeaders().forEach(connection::setRequestProperty);
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = in == null ? new byte[0] : in.readAllBytes();
			List<NameValuePair> headers = new ArrayList<>();
			connection.getHeaderFields().forEach((name, values) -> {
				if (name != null) {
					values.forEach(value -> headers.add(new NameValuePair(name, value)));
				}
			});
			return new WebResponse(new WebResponseData(body, status, connection.getResponseMessage(), headers), request, 0);
		}

		@Override
		public void close() {
		}
	}

	/** A JS bridge as a current WebView shows it to a page: only its @JavascriptInterface methods. */
	static final class Bridge extends ScriptableObject {
		private final Object target;

		Bridge(Object target) {
			this.target = target;
		}

		@Override
		public String getClassName() {
			return "Bridge";
		}

		@Override
		public Object get(String name, Scriptable start) {
			for (Method method : target.getClass().getMethods()) {
				if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
					method.setAccessible(true);
					return new BaseFunction() {
						@Override
						public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
							Object[] values = new Object[method.getParameterCount()];
							for (int i = 0; i < values.length; i++) {
								values[i] = Context.jsToJava(i < args.length ? args[i] : null, method.getParameterTypes()[i]);
							}
							try {
								return method.invoke(target, values);
							} catch (ReflectiveOperationException e) {
								throw new IllegalStateException(e.getCause());
							}
						}
					};
				}
			}
			return NOT_FOUND;
		}
	}
}
