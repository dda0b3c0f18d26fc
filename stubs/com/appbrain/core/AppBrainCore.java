// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * The SDK's core: starts the SDK and shows its items, in a banner or on the interstitial screen.
 */
public final class AppBrainCore {
    /**
     * The server's base URL, such as http://127.0.0.1:8080. The sources name no server, so a run
     * sets it; the tests and the example point it at the stand-in server.
     */
    public static volatile String serverUrl;

    /** The indices of LocalizedStrings' item texts; the others are titles and button labels. */
    private static final int[] ITEM_TEXTS = {4, 5, 7, 8, 9, 10};

    private static final AppBrainCore instance = new AppBrainCore();

    private AppBrainCore() {
    }

    public static AppBrainCore getInstance() {
        return instance;
    }

    /** Starts the SDK: its state, then the update of the installed packages. */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        SdkState.getInstance().init(app);
        InstalledPackagesTracker.update(app, SdkState.getInstance().getPreferences(), serverUrl);
    }

    /** Starts the interstitial screen, which is told the call site. */
    public void showInterstitial(Context context) {
        Intent intent = new Intent(context, InterstitialActivity.class);
        CallSiteHash.current().addTo(intent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows an item in the banner, in place of the one it had. */
    public void showBanner(ViewGroup banner) {
        Context context = banner.getContext();
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        banner.removeAllViews();
        banner.addView(createItem(context, CallSiteHash.current().hash, 3, height),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * An item whose factory and text the call site's hash chooses, so that one place in the app
     * always shows the same look. Its button, labelled with the string at actionIndex, opens the
     * market's free apps.
     */
    static View createItem(final Context context, int callSite, int actionIndex, int height) {
        String language = Locale.getDefault().getLanguage();
        ItemFactory factory = (callSite & 1) == 0 ? new SimpleItemFactory() : new LayeredItemFactory();
        String text = LocalizedStrings.getLocalizedString(
                ITEM_TEXTS[(callSite >>> 1) % ITEM_TEXTS.length], language);
        return factory.createView(context, text, LocalizedStrings.getLocalizedString(actionIndex, language),
                new ItemStyle(), height, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=free+apps"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
    }
}
