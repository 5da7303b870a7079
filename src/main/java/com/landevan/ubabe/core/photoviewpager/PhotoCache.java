/*
 * Keeps one lazily created instance per process, holding two public lists, drawables and paths,
 * that callers fill and read directly. clear() empties both lists but keeps the same instance and
 * list objects.
 */
package com.landevan.ubabe.core.photoviewpager;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class PhotoCache {
    private static PhotoCache photoCache;
    private PhotoCache(){};

    public  ArrayList<Drawable> drawables;
    public ArrayList<String> paths;

    public static PhotoCache getInstance(){
        if(photoCache==null){
            photoCache = new PhotoCache();
            photoCache.drawables= new ArrayList<>();
            photoCache.paths = new ArrayList<>();
            return photoCache;
        }else{
            return photoCache;
        }
    }

    public void clear(){
        photoCache.drawables.clear();
        photoCache.paths.clear();
    }
}
