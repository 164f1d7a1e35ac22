/*
 * Declares a memory LruCache and an OkHttp DiskLruCache for bitmaps, which this class does not
 * assign, plus id and source setters that return the same instance for chaining without keeping
 * their arguments; CacheId groups an id, a source and a source type whose only value is URL.
 */
package com.dalsaria.abaker.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import okhttp3.internal.cache.DiskLruCache;

public class ImageCache {

    private LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;

    public void dddddd(){}

    private enum SourceType {
        URL
    }

    private class CacheId {
        private String imageId;
        private String imageSource;
        private SourceType imageSourceType;

        public CacheId(String imageId, String imageSource, SourceType imageSourceType) {
            this.imageId = imageId;
            this.imageSource = imageSource;
            this.imageSourceType = imageSourceType;
        }
    }

    public ImageCache id(String id){
        return this;
    }

    public ImageCache source(String source){
        return this;
    }
}
