/*
 * Keeps downloaded bitmaps in a memory map keyed by the URL's hashCode widened to long. A shared
 * instance is created on the first getImageCache call. get reports a hit synchronously; a miss
 * goes to internalGet, which by default starts a download thread that decodes the image, stores it
 * with put, then notifies the listener. put stamps each item with its insertion time. evictOldest
 * drops the oldest items once the map exceeds maxSize, routing each drop through remove so that
 * overrides see it. Counters feed dumpStats.
 */
package com.tapfortap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ImageCache
{
    interface ImageCacheListener
    {
        public void onBitmapFailed(String url, String message);
        public void onBitmapReady(String url, Bitmap bitmap);
    }
    
    /**
     * timestamp is set once, on insertion, and get never updates it, so eviction goes by insertion
     * age rather than last use.
     */
    static class CacheItem
    {
        public long key;
        public Bitmap bitmap;
        public long timestamp; // time added, UTC milliseconds
        
        public CacheItem(long key, Bitmap bitmap, long timestamp)
        {
            this.key = key;
            this.bitmap = bitmap;
            this.timestamp = timestamp;
        }
    }
    
    private final static String TAG = "com.tapfortap.ImageCache";
    protected static final int DEFAULT_MAX_SIZE = 100;
    /**
     * The size passed to the first getImageCache call is the one kept.
     */
    protected static ImageCache instance = null;
    protected int added = 0;
    /**
     * Keys must be boxed as Long: an int key would box to Integer and never match.
     */
    protected Map<Long, CacheItem> cache;
    protected int evicted = 0;
    protected int gets = 0;
    protected int maxSize;
    protected int memoryHits = 0;
    protected int memoryMisses = 0;
    protected int removed = 0;
    
    public ImageCache()
    {
        this(DEFAULT_MAX_SIZE);
    }
    
    public ImageCache(int maxSize)
    {
        this.maxSize = maxSize;
        cache = new HashMap<Long, CacheItem>();
    }
    
    public static ImageCache getImageCache()
    {
        return getImageCache(DEFAULT_MAX_SIZE);
    }
    
    public static ImageCache getImageCache(int size)
    {
        if (instance == null) instance = new ImageCache(size);
        return instance;
    }
    
    public void dumpStats()
    {
        dumpStatsHeader();
        dumpStatsBody();
    }
    
    public void dumpStatsBody()
    {
        Log.d(TAG, ">>> added:         " + added);
        Log.d(TAG, ">>> removed:       " + removed);
        Log.d(TAG, ">>> evicted:       " + evicted);
        Log.d(TAG, ">>> gets:          " + gets);
        Log.d(TAG, ">>> memory hits:   " + memoryHits);
        Log.d(TAG, ">>> memory misses: " + memoryMisses);
    }
    
    public void dumpStatsHeader()
    {
        Log.d(TAG, ">>> ImageCache(" + maxSize + ")");
    }
    
    /**
     * The map is swapped for an empty one; counters keep their values.
     */
    public synchronized void evictAll()
    {
        cache = new HashMap<Long, CacheItem>();
    }
    
    protected void evictOldest()
    {
        // put adds one item at a time, so with maxSize 100 a map of 101 items loses just its
        // oldest item. Each dropped item is counted in evicted and, through remove, in removed as
        // well.
        if (cache.size() > maxSize) {
            List<CacheItem> list = new ArrayList<CacheItem>();
            list.addAll(cache.values());
            Collections.sort(list, new Comparator<CacheItem>() {
                @Override
                public int compare(CacheItem i1, CacheItem i2)
                {
                    long t1 = i1.timestamp;
                    long t2 = i2.timestamp;
                    if (t1 < t2) {
                        return -1;
                    } else if (t1 == t2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            for (int i = 0, length = list.size(), remove = length - maxSize; i < remove; i++) {
                evicted++;
                // This dispatches to any override, so the disk cache deletes the item's file here
                // too.
                remove(list.get(i).key);
            }
        }
    }
    
    protected void fetchBitmap(final String url, final ImageCacheListener listener)
    {
        fetchBitmap(url, listener, true);
    }
    
    protected void fetchBitmap(final String url, final ImageCacheListener listener, final boolean retry)
    {
        // Each call starts its own thread. put and the listener callbacks run on that thread, not
        // on the caller's.
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                InputStream stream = null;
                try {
                    URL urlObj = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    stream = connection.getInputStream();
                } catch (IOException e) {
                    Log.d(TAG, "Failed to fetch image at " + url + ".", e);
                    // stream stays null, so nothing below runs and the listener receives only this
                    // failure.
                    listener.onBitmapFailed(url, "network error");
                }
                if (stream != null) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } catch (Exception e) {
                        // A decode exception starts one fresh download with retry set to false.
                        // The finally block still closes this stream before the return. A second
                        // exception, or decodeStream returning null, ends in onBitmapFailed.
                        if (retry) {
                            fetchBitmap(url, listener, false);
                            return;
                        }
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                    
                    if (bitmap == null) {
                        listener.onBitmapFailed(url, "network error");
                    } else {
                        long key = url.hashCode();
                        // The bitmap is stored before the listener is told, so a get made from
                        // onBitmapReady is a memory hit.
                        put(key, bitmap);
                        listener.onBitmapReady(url, bitmap);
                    }
                }
            }
        };
        new Thread(runnable).start();
    }
    
    public synchronized void get(String url, ImageCacheListener listener)
    {
        gets++;
        long key = url.hashCode();
        // On a hit, the listener runs on the calling thread while this object's lock is held.
        if (cache.containsKey(key)) {
            memoryHits++;
            Bitmap bitmap = cache.get(key).bitmap;
            listener.onBitmapReady(url, bitmap);
        } else {
            memoryMisses++;
            internalGet(url, listener);
        }
    }
    
    protected void internalGet(String url, ImageCacheListener listener)
    {
        fetchBitmap(url, listener); // subclasses can override to provide diskHits
    }
    
    protected synchronized void put(long key, Bitmap bitmap)
    {
        added++;
        cache.put(key, new CacheItem(key, bitmap, new Date().getTime()));
        evictOldest();
    }
    
    protected synchronized void remove(long key)
    {
        if (cache.containsKey(key)) {
            removed++;
            cache.remove(key);
        }
    }
    
    public void remove(String url)
    {
        // The cast matches the long keys that get and put use.
        remove((long) url.hashCode());
    }
    
    public synchronized int size()
    {
        return cache.size();
    }
    
}
