package com.dorvaro.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.core.AppBrainCore;
import com.belmetix.server.OfferServer;
import com.dorvaro.talkingmarkhorsefree.Config;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;
import com.dorvaro.talkingmarkhorsefree.R;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mobclix.android.sdk.MobclixAdServer;
import com.talsavia.DialogAd;
import com.tapfortap.TapForTap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediation's part, which no registry serves: with Main started unpaid, it creates each custom
 * event by the class name set up on the mediation server for Config.MEDIATION_ID or
 * Config.MEDIATION_BANNERID, calls its request with Main as the activity, as AdMob's mediation
 * does, shows an interstitial once its event has it (as Main shows AdMob's), puts a banner it is
 * handed in mainLayout, and prints what each request did.
 * Run it with: mvn -q test -Dtest=MediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {
	/** The custom events' class names, as the mediation server lists them. */
	static final String[] CUSTOM_EVENTS = {
		"com.dorvaro.ads.RevmobAd",
		"com.dorvaro.ads.RevmobBannerAd",
		"com.dorvaro.ads.ChartboostAd",
		"com.dorvaro.ads.LeadboltAd",
		"com.dorvaro.ads.TalsaViaAd",
		"com.dorvaro.ads.MobclixAd",
		"com.dorvaro.ads.AppLiftAd",
		"com.dorvaro.ads.AppLiftBannerAd",
		"com.dorvaro.ads.TapForTapBannerAd",
		"com.dorvaro.ads.BelmetixAd",
	};

	@Test
	public void requestEachCustomEvent() throws Exception {
		Host.prepare();
		MobclixAdServer.start().addCreative("mobclix", false, "<a href=\"tel:5550100\">Call now</a>");
		AppBrainCore.serverUrl = com.appbrain.AdServer.start().url();
		com.tapfortap.server.AdServer tapForTap = new com.tapfortap.server.AdServer(Config.TAPFORTAP_ID);
		TapForTap.DOMAIN = tapForTap.host();
		TapForTap.PORT = String.valueOf(tapForTap.port());
		tapForTap.addAd("TapForTap", 0x3366cc, "<html><body><h1>TapForTap</h1></body></html>");
		com.talsavia.AdServer talsavia = new com.talsavia.AdServer();
		talsavia.putDialogAd(Config.TALSAVIA_ID, "TalsaVia", "A dialog ad for zone " + Config.TALSAVIA_ID, "market://search?q=talsavia");
		DialogAd.adserverURL = talsavia.url();
		OfferServer.start();
		ActivityController<Main> controller = Host.launch();
		for (String className : CUSTOM_EVENTS) {
			System.out.println(className + ":");
			for (String effect : request(className, controller.get())) {
				System.out.println("  " + effect);
			}
		}
		Host.until(() -> tapForTap.count("ad/1.png") > 0);
		System.out.println("The stand-in ad server for TapForTapBannerAd answered: " + tapForTap.requests());
		controller.pause().stop().destroy();
		tapForTap.stop();
		talsavia.stop();
	}

	/**
	 * Creates the custom event by its class name, requests its ad with the activity as the
	 * mediation does, lets the app run until the request shows something (at most five seconds),
	 * and returns what it showed: dialogs, screens started, views added to mainLayout.
	 */
	public static List<String> request(String className, Activity activity) throws Exception {
		final Object event = Class.forName(className).getDeclaredConstructor().newInstance();
		final LinearLayout banners = activity.findViewById(R.id.mainLayout);
		final List<String> effects = new ArrayList<>();
		int dialogs = ShadowDialog.getShownDialogs().size();
		int views = banners.getChildCount();
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// Only the screens this request starts are reported.
		}
		if (event instanceof CustomEventBanner) {
			((CustomEventBanner) event).requestBannerAd(new CustomEventBannerListener() {
				public void onReceivedAd(View view) {
					banners.addView(view);
				}

				public void onFailedToReceiveAd() {
					effects.add("banner failed");
				}
			}, activity, "", "", AdSize.BANNER, new MediationAdRequest());
		} else {
			((CustomEventInterstitial) event).requestInterstitialAd(new CustomEventInterstitialListener() {
				public void onReceivedAd() {
					((CustomEventInterstitial) event).showInterstitial();
				}
			}, activity, "", "", new MediationAdRequest());
		}
		for (int t = 0; t < 5000 && effects.isEmpty(); t += 100) {
			Host.run(100);
			for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
				if (dialog.isShowing()) {
					effects.add("dialog shown: " + texts(dialog.getWindow().getDecorView()));
				}
			}
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
				effects.add("screen started: " + started);
			}
			for (int i = views; i < banners.getChildCount(); i++) {
				View view = banners.getChildAt(i);
				effects.add("view added to mainLayout: " + view.getClass().getName() + " " + texts(view));
			}
		}
		if (effects.isEmpty()) {
			effects.add("nothing shown");
		}
		return effects;
	}

	/** The mediation's side as a test hears it: "received", a banner handed over, or "failed". */
	public static class Heard implements CustomEventBannerListener, CustomEventInterstitialListener {
		public final List<Object> calls = new ArrayList<>();

		public void onReceivedAd(View view) {
			calls.add(view);
		}

		public void onFailedToReceiveAd() {
			calls.add("failed");
		}

		public void onReceivedAd() {
			calls.add("received");
		}
	}

	/** The texts a view shows, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
