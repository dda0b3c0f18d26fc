/*
 * Shows a row of ad images in a custom view. The ads are fetched from the "ad/fill" endpoint, and
 * each image is downloaded through a shared image cache; the view redraws only once every bitmap
 * of the batch has arrived. loadAds schedules a load on a timer that hands off to the UI thread,
 * and loadAdsWithApiKey checks space, visibility and screen state before sending the request. Each
 * response line either schedules the next refresh or becomes an Ad passed to displayAds. The ads
 * list, bitmapsLoaded and requestTimes are shared by request callbacks, image callbacks and the UI
 * thread; stopLoadingAds, also run on detach, cancels the timer and stops responses from
 * scheduling more loads.
 */
package com.tapfortap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
        loadAds();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        loadAds();
    }

    public AdView(Context context, String apiKey) {
        // this(context) has already scheduled one load, so this schedules a second one once the
        // key is set; both go on the same refresh timer with a 300 ms delay.
        this(context);
        TapForTap.initialize(activity, apiKey);
        loadAds();
    }

    /**
     * Static, so every AdView shares one image cache, created on first use by getImageCache.
     */
    private static ImageCache imageCache;

    private Activity activity;
    private AdViewListener listener;
    private List<Ad> ads;

    // This is used to track how long it takes to download/load/display the
    // assets.
    private Map<String, String> requestTimes;

    // To stop Taps from rolling over automatically, set this to false.
    public boolean autoRollover = true;

    private static final String TAG = "com.tapfortap.AdView";

    private void didFailToReceiveAd(final String error) {
        // The listener is checked again inside the runnable because setListener may replace it or
        // set it to null before the runnable runs. With no listener the error is only logged.
        if (listener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailToReceiveAd(error);
                    }
                }
            });
        } else {
            Log.e(TAG, "Failed to fill ads: " + error);
        }
    }

    private void didReceiveAd() {
        // Unlike a failure, a success with no listener or activity is not logged.
        if (listener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReceiveAd();
                    }
                }
            });
        }
    }

    private void didTapAd() {
        if (listener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTapAd();
                    }
                }
            });
        }
    }

    /**
     * Counts bitmaps delivered for the current ads list; displayAds resets it, and the image
     * callback compares it with ads.size() to decide when to redraw.
     */
    private int bitmapsLoaded;

    private void displayAds(List<Ad> adsToShow) {
        // Replaces the shown list and requests every image, passing each ad's position so its
        // callback can store the bitmap on the matching Ad. An empty list requests nothing, so
        // neither invalidate nor didReceiveAd runs.
        bitmapsLoaded = 0;
        ads = adsToShow;

        int i = 0;
        if (requestTimes != null) {
            requestTimes.put("images_start", "" + System.currentTimeMillis());
        }
        for (Ad ad : adsToShow) {
            getImage(ad.imageUrl, i++);
        }
    }

    private String getAdCoordinates() {
        // Top comes first, e.g. "10x0" for a view 10 px below and flush with its parent's left
        // edge.
        return getTop() + "x" + getLeft();
    }

    private String getAdDimensions() {
        return getWidth() + "x" + getHeight();
    }

    private String getAdOpacity() {
        try {
            // On success this gives two decimals, e.g. "0.50" for a half-transparent view.
            return String.format(Locale.US, "%1.2f", getAlpha());
        } catch (NoSuchMethodError e) {
            // getAlpha() is not available on older platforms.
            return "1.0";
        }
    }

    /**
     * Uses external storage when it is mounted; from Gingerbread on, it also uses external storage
     * when it is not mounted but not removable. Otherwise it uses the internal cache. It returns a
     * "tft-cache" subdirectory, or null if the chosen directory is null, and getImageCache then
     * falls back to a non-disk cache.
     */
    private File getCacheDir() {
        File result = activity.getCacheDir();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                result = activity.getExternalCacheDir();
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                // Don't use the cache external storage if it's removable
                // (probably an SD card).
                if (!Environment.isExternalStorageRemovable()) {
                    result = activity.getExternalCacheDir();
                }
            }
        }
        return result != null ? new File(result, "tft-cache") : null;
    }

    private void getImage(String url, final int index) {
        // Captures the list current when the image is requested. The UI-thread runnable compares
        // it with ads, so a bitmap that arrives after a newer displayAds call is dropped and not
        // counted against the new list.
        final List<Ad> shown = ads;
        ImageCache.ImageCacheListener listener = new ImageCache.ImageCacheListener() {

            @Override
            public void onBitmapFailed(String url, String error) {
                // A failed image never increments bitmapsLoaded, so that batch never reaches the
                // redraw below.
                didFailToReceiveAd("failed to fetch image");
            }

            @Override
            public void onBitmapReady(String url, final Bitmap bitmap) {
                // Guards the index against whatever list is current on the callback thread; the
                // identity check inside the runnable is what ties the bitmap to its own batch.
                if (ads == null || ads.size() < index + 1) {
                    return;
                }

                if (requestTimes != null) {
                    requestTimes.put("image_" + index + "_finish", ""
                            + System.currentTimeMillis());
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ads != shown) {
                            return;
                        }
                        Ad ad = ads.get(index);
                        if (ad != null) {
                            ad.bitmap = bitmap;
                        }

                        // The view redraws and notifies only when every ad in this list has a
                        // bitmap. requestTimes is sent and then set to null, so the timings are
                        // reported once per response.
                        bitmapsLoaded += 1;
                        if (bitmapsLoaded == ads.size()) {
                            if (requestTimes != null) {
                                requestTimes.put("images_finish", ""
                                        + System.currentTimeMillis());
                                Utils.addRequestTimes(requestTimes);
                                requestTimes = null;
                            }

                            invalidate();
                            didReceiveAd();
                        }
                    }
                });
            }
        };

        getImageCache().get(url, listener);
    }

    /**
     * Built once for all views: disk-backed under the cache directory when there is one, otherwise
     * the plain ImageCache.
     */
    private ImageCache getImageCache() {
        if (imageCache == null) {
            File dir = getCacheDir();
            if (dir == null) {
                imageCache = ImageCache.getImageCache();
            } else {
                imageCache = DiskImageCache.getImageCache(dir);
            }
        }
        return imageCache;
    }

    private Timer refreshTimer;
    // Set by stopLoadingAds, so that a request still in flight schedules no refresh.
    private boolean stopped;

    /**
     * A cancelled java.util.Timer accepts no new tasks, so whoever cancels it also sets the field
     * to null and this creates a fresh one.
     */
    private Timer getRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        return refreshTimer;
    }

    /**
     * Whether this view contains ads.
     * 
     * @return true if this view contains ads. false otherwise.
     */
    private boolean hasAds() {
        return ads != null && ads.size() > 0;
    }

    private boolean hasRoomForAds() {

        double density = getContext().getResources().getDisplayMetrics().density;

        int minWidth = (int) (320.0 * density);
        int minHeight = (int) (50.0 * density);

        boolean canDisplayAds = getWidth() >= minWidth
                && getHeight() >= minHeight;

        ViewParent parent = getParent();
        if (canDisplayAds && parent != null) {
            Rect rect = new Rect();
            getDrawingRect(rect);

            canDisplayAds = parent.getChildVisibleRect(this, rect, null);
            if (rect.height() < minHeight || rect.width() < minWidth) {
                canDisplayAds = false;
            }
        }

        return canDisplayAds;
    }

    private void loadAdsWithApiKey(String apiKey) {

        if (apiKey == null) {
            didFailToReceiveAd("Cannot load ads without a Tap for Tap API key. Call TapForTap.initialize() first.");
            return;
        }

        // Pending refreshes are dropped here; each branch below schedules its own follow-up on a
        // fresh timer.
        getRefreshTimer().cancel();
        refreshTimer = null;

        PowerManager powerManager = (PowerManager) getContext().getSystemService(
                Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();

        // The view is attached but too small: retry in one minute, whatever autoRollover says.
        if (getParent() != null && !hasRoomForAds()) {
            Log.w(TAG, "Unable to display ads, not enough space.");
            getRefreshTimer().schedule(new RefreshTimerTask(), 1000 * 60);
            return;
        }

        // Hidden view, screen off or no room: with autoRollover on, retry in 10 s; with it off,
        // the request is sent anyway.
        if (!isShown() || !isScreenOn || !hasRoomForAds()) {
            if (autoRollover) {
                getRefreshTimer().schedule(new RefreshTimerTask(), 10000);
                return;
            }
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dimensions", getAdDimensions()));
        params.add(new BasicNameValuePair("coordinates", getAdCoordinates()));
        params.add(new BasicNameValuePair("opacity", getAdOpacity()));
        params.add(new BasicNameValuePair("network", Utils.getNetwork(activity)));
        params.add(new BasicNameValuePair("orientation", Utils.getOrientation(activity)));
        // Tells the server whether this view already holds ads.
        params.add(new BasicNameValuePair("has-ads", hasAds() ? "true" : "false"));

        Request request = new Request("ad/fill", params,
                new RequestListener() {

                    @Override
                    public void onFail(String error) {
                        // On "rate limit" the current ads are shown again, which restarts their
                        // image loading through the cache; other errors go to the listener.
                        if (error.equals("rate limit")) {
                            // Reuse current ad when rate limited.
                            if (ads != null) {
                                displayAds(ads);
                            }
                        } else {
                            didFailToReceiveAd(error);
                        }
                        // Every error except an invalid key retries after 30 s, unless
                        // stopLoadingAds has run.
                        if (!stopped && !error.equals("invalid api key")) {
                            getRefreshTimer().schedule(new RefreshTimerTask(),
                                    30000);
                        }
                    }

                    @Override
                    public void onResult(String content,
                            Map<String, String> metrics) {
                        metrics.put("name", "banner");
                        // The metrics map becomes requestTimes, so the image timings are added to
                        // it and it is sent with Utils.addRequestTimes once all images load.
                        requestTimes = metrics;

                        // Each line is either "refresh N", which schedules the next load after N
                        // seconds (e.g. "refresh 30" gives 30000 ms), or an encoded ad decoded by
                        // Utils.decodeLine. A refresh value that is not a number makes parseLong
                        // throw.
                        String[] lines = TextUtils.split(content, "\n");

                        List<Ad> receivedAds = new ArrayList<Ad>();
                        for (String line : lines) {
                            if (line.startsWith("refresh")) {
                                if (autoRollover && !stopped) {
                                    long refreshSeconds = Long.parseLong(line
                                            .replace("refresh ", ""));
                                    getRefreshTimer().schedule(
                                            new RefreshTimerTask(),
                                            1000 * refreshSeconds);
                                }
                            } else {
                                Ad ad = new Ad(Utils.decodeLine(line));
                                receivedAds.add(ad);
                            }
                        }

                        // Ads keep their response order, which is the order getImage indexes and
                        // onDraw lays out.
                        displayAds(receivedAds);
                    }

                });

        new RequestTask().execute(request);
    }

    /**
     * Fits the bitmap inside width x height and keeps its aspect ratio by setting the side that
     * overflows most to its limit. E.g. a 640x100 image into 320x100: 640/320 = 2.0 is at least
     * 100/100 = 1.0, so the result is 320 wide and 320/640*100 = 50 high, with both factors 0.5.
     */
    private Bitmap scale(Bitmap bitmap, int width, int height) {
        float scaleX, scaleY;
        int actualWidth, actualHeight;

        if (bitmap.getWidth() / (float) width >= bitmap.getHeight() / (float) height) {
            actualWidth = width;

            actualHeight = (int) (((float) actualWidth / bitmap.getWidth()) * bitmap
                    .getHeight());

            scaleX = ((float) actualWidth) / bitmap.getWidth();
            scaleY = ((float) actualHeight) / bitmap.getHeight();
        } else {
            actualHeight = height;

            actualWidth = (int) (((float) actualHeight / bitmap.getHeight()) * bitmap
                    .getWidth());

            scaleX = ((float) actualWidth) / bitmap.getWidth();
            scaleY = ((float) actualHeight) / bitmap.getHeight();
        }

        Bitmap result = Bitmap.createBitmap(actualWidth, actualHeight,
                Config.ARGB_8888);

        // Scaling about the result's centre, with the source drawn centred on that same point,
        // makes the scaled image fill the result from its top-left corner.
        float px = actualWidth / 2.0f;
        float py = actualHeight / 2.0f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, px, py);
        Canvas canvas = new Canvas(result);
        canvas.setMatrix(matrix);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2, py - bitmap.getHeight() / 2, paint);

        return result;
    }

    public AdViewListener getListener() {
        return listener;
    }

    public void loadAds() {
        // Clears stopped and schedules the load 300 ms later. The timer thread posts the actual
        // load to the UI thread, where the view's size and visibility are read.
        stopped = false;
        getRefreshTimer().schedule(new TimerTask() {

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAdsWithApiKey(TapForTap.getApiKey());
                    }
                });
            }

        }, 300);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ads == null) {
            super.onDraw(canvas);
        } else {
            int height = this.getHeight();
            int width = this.getWidth();

            int pos = 0;
            for (Ad ad : ads) {
                if (ad.bitmap != null) {
                    Bitmap scaled = scale(ad.bitmap, ad.getWidth(width), height);
                    canvas.drawBitmap(scaled, pos, 0, null);
                    pos += scaled.getWidth();
                } else {
                    pos += width;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (ads != null && !ads.isEmpty()) {
                // Splits the view into equal slices, one per ad, whatever width each ad is drawn
                // at. E.g. x = 500 on a 640 px view with 2 ads gives 500*2/640 = 1.56, truncated
                // to 1; clamping keeps edge touches in range.
                int idx = (int) (event.getX() * ads.size() / this.getWidth());
                idx = Math.max(0, Math.min(idx, ads.size() - 1));

                Ad ad = ads.get(idx);
                if (ad != null) {
                    didTapAd();
                    // When the ad has an impression id, the tap is reported to "tap/<id>" with the
                    // touch coordinates.
                    if (ad.hasTapPath()) {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("coordinates", ""
                                + event.getX() + "," + event.getY()));

                        Request request = new Request(ad.getTapPath(), params);
                        new RequestTask().execute(request);
                    }

                    // Checked in order: pitch page, then app wall, then the URL. Internal URLs
                    // open in TapForTapActivity, and others go to Utils.openUrl.
                    String target = ad.target;
                    if (target != null && target.equals("pitch")) {
                        TapForTap.showPitchPage(getContext(), ad.json);
                    } else if (target != null && target.equals("app-wall")) {
                        TapForTap.showAppWall(getContext(), ad.json);
                    } else if (ad.url != null) {
                        if (ad.internal) {
                            Intent intent = new Intent(getContext(),
                                    TapForTapActivity.class);
                            intent.putExtra("url", ad.url);
                            getContext().startActivity(intent);
                        } else {
                            Utils.openUrl(activity, ad.url);
                        }
                    }
                }
            }
        }

        // Returns true for every event, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN and can see the ACTION_UP.
        return true;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void stopLoadingAds() {
        // Also stops response callbacks from scheduling more loads; a later loadAds clears the
        // flag.
        stopped = true;
        if (refreshTimer != null) {
            getRefreshTimer().cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view detached and then reattached loads nothing more until loadAds is called again.
        stopLoadingAds();
    }

    /**
     * Runs on the timer thread and only calls loadAds, which adds its own 300 ms delay and moves
     * to the UI thread.
     */
    private class RefreshTimerTask extends TimerTask {

        @Override
        public void run() {
            loadAds();
        }

    }

    /**
     * The view calls these methods through runOnUiThread, so they run on the UI thread.
     */
    public interface AdViewListener {
        public void onReceiveAd();

        public void onFailToReceiveAd(String error);

        public void onTapAd();
    }

}
