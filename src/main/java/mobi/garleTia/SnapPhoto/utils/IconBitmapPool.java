/*
 * Caches cropped thumbnail bitmaps, keyed by URI string, in a lazily created singleton and hands
 * each result to an OnBitmapCropListener through a Handler. getBitmap either posts a cached bitmap
 * or crops the image on a new thread with SampleBitmapCrop.CropItemImage, stores the result under
 * the pool's lock and then posts it. When caching is off, every request is cropped and nothing is
 * stored. Pool size, caching and crop size are read from SysConfig.getImageQuality once, at
 * construction. clear recycles every stored bitmap, so bitmaps handed out earlier become unusable.
 */
package mobi.garleTia.SnapPhoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.util.LinkedHashMap;

import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.garleTia.SnapPhoto.activity.SysConfig;

public class IconBitmapPool {
    private static IconBitmapPool pool=null;


    private int  poolSize=128;
    private int  bitmapSize;
    private boolean isCache=true;
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>();

    private Handler handler;

    private IconBitmapPool(){
        // The no-argument Handler binds to the looper of the thread that first calls getSingleton,
        // so all listener callbacks run on that thread.
        handler=new Handler();
        bitmapSize=galleryMaxSize();
        // For example, a quality of 1500 gives 256 entries, 1000 keeps the default 128, and 800
        // disables caching.
        if(SysConfig.getImageQuality()>1440) {
            poolSize = 256;//缓存
        } else if(SysConfig.getImageQuality()<900){
            isCache=false;//不缓存
        }
    }

    public static IconBitmapPool getSingleton(){
        if(pool==null){
            pool=new IconBitmapPool();
        }

        return pool;
    }

    public synchronized boolean getBitmap(final Context context, final Uri uri, final OnBitmapCropListener listener)
    {
        if(isCache) {
            // Once the map holds more than poolSize entries, the call empties it, returns true and
            // never calls the listener for this URI.
            if(map.size()>poolSize){
                clear();
                return true;
            }

            final Bitmap bitmap = map.get(uri.toString());

            // A recycled bitmap counts as a miss, so it is cropped again and its map entry is
            // replaced.
            if (bitmap != null && !bitmap.isRecycled()) {
                // Item bitmap was found in the pool, notify view
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(bitmap);
                    }
                });
            } else {

                new Thread() {
                    @Override
                    public void run() {
                        final Bitmap cropped = SampleBitmapCrop.CropItemImage(context, uri, bitmapSize);

                        // The lock is needed because the worker thread writes the map while
                        // getBitmap and clear use it from other threads.
                        synchronized (IconBitmapPool.this) {
                            map.put(uri.toString(), cropped);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(cropped);
                            }
                        });
                    }
                }.start();

            }
        }else{
            new Thread() {
                @Override
                public void run() {
                    final Bitmap cropped = SampleBitmapCrop.CropItemImage(context, uri, bitmapSize);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapCropFinish(cropped);
                        }
                    });
                }
            }.start();
        }

        // A false return means a listener callback was posted or a crop was started.
        return false;
    }

    public void clear() {
        synchronized (this) {
            for (Bitmap b : map.values()) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            map.clear();
        }
    }

    public boolean isCache(){
        return isCache;
    }

    private int galleryMaxSize(){
        // For example, a quality of 1440 gives 180.
        return SysConfig.getImageQuality()/8;

    }

}
