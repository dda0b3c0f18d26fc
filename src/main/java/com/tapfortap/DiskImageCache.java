/*
 * Adds a disk layer under the in-memory ImageCache. Each bitmap that goes through put is also
 * written as a PNG in cacheDir, named after its key. A memory miss reads that file before falling
 * back to a network fetch. Memory eviction and removal both go through the overridden remove,
 * which deletes the file as well. The directory is trimmed to maxSize files only when the cache is
 * constructed.
 */
package com.tapfortap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

class DiskImageCache extends ImageCache
{
    private static final String TAG = "com.tapfortap.DiskImageCache";
    /**
     * This field is separate from ImageCache.instance. The directory and size from the first call
     * are kept, and later arguments are ignored.
     */
    private static DiskImageCache instance = null;
    private File cacheDir;
    private int diskHits = 0;
    private int diskMisses = 0;
    
    public DiskImageCache(File cacheDir)
    {
        this(cacheDir, DEFAULT_MAX_SIZE);
    }
    
    public DiskImageCache(File cacheDir, int maxSize)
    {
        super(maxSize);
        cacheDir.mkdirs();
        this.cacheDir = cacheDir;
        // This is the only call to trim, so files left over from earlier use are pruned only at
        // construction.
        trim();
    }
    
    private File cacheFile(long key)
    {
        return new File(cacheDir, String.format("%d", key));
    }
    
    public static DiskImageCache getImageCache(File cacheDir)
    {
        return getImageCache(cacheDir, DEFAULT_MAX_SIZE);
    }
    
    public static DiskImageCache getImageCache(File cacheDir, int maxSize)
    {
        if (instance == null) instance = new DiskImageCache(cacheDir, maxSize);
        return instance;
    }
    
    private Bitmap readBitmapFromDisk(long key)
    {
        Bitmap bitmap = null;
        File file = cacheFile(key);
        if (file.exists()) {
            // decodeFile returns null for a file it cannot decode, and internalGet treats that as
            // a miss.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }
    
    private void trim()
    {
        File[] files = cacheDir.listFiles();
        // Files are ordered by lastModified, which is their write time because reads never touch
        // them. With maxSize 100 and 105 files, the five oldest are deleted, and each deletion
        // counts as evicted.
        if (files != null && files.length > maxSize) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2)
                {
                    long t1 = f1.lastModified();
                    long t2 = f2.lastModified();
                    if (t1 < t2) {
                        return -1;
                    } else if (t1 == t2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            for (int i = 0, length = files.length, remove = length - maxSize; i < remove; i++) {
                evicted++;
                files[i].delete();
            }
        }
    }
    
    private void writeBitmapToDisk(long key, Bitmap bitmap)
    {
        FileOutputStream out = null;
        File file = cacheFile(key);
        try {
            out = new FileOutputStream(file);
            // Writing refreshes the file's lastModified, which trim uses as its age. If the file
            // cannot be opened, the error is swallowed and the bitmap stays in memory only.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    public void dumpStatsBody()
    {
        super.dumpStatsBody();
        Log.d(TAG, ">>> disk hits:     " + diskHits);
        Log.d(TAG, ">>> disk misses:   " + diskMisses);
    }
    
    public void dumpStatsHeader()
    {
        Log.d(TAG, ">>> DiskImageCache(" + cacheDir + ", " + maxSize + ")");
    }
    
    public void evictAll()
    {
        super.evictAll();
        File[] files = cacheDir.listFiles();
        // listFiles returns null if the directory is missing or unreadable; by then the memory map
        // is already cleared.
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
    
    protected void internalGet(String url, ImageCacheListener listener)
    {
        long key = url.hashCode();
        Bitmap bitmap = readBitmapFromDisk(key);
        if (bitmap != null) {
            diskHits++;
            // The item goes into the map directly rather than through put, so the file is not
            // rewritten and added is not incremented. evictOldest may then delete other entries'
            // files.
            cache.put(key, new CacheItem(key, bitmap, new Date().getTime()));
            evictOldest();
            listener.onBitmapReady(url, bitmap);
        } else {
            diskMisses++;
            // This starts a network fetch on another thread; on success, put writes the file.
            super.internalGet(url, listener);
        }
    }
    
    protected void put(long key, Bitmap bitmap)
    {
        super.put(key, bitmap);
        writeBitmapToDisk(key, bitmap);
    }
    
    protected void remove(long key)
    {
        super.remove(key);
        File file = cacheFile(key);
        if (file.exists()) file.delete();
    }
    
}
