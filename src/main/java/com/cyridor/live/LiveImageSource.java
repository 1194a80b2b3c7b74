package com.cyridor.live;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Images of live vehicles by vehicle type and color: a plain image in the vehicle's color (gray where the color has no
 * name Android knows), made once per type and color.
 */
public class LiveImageSource {
    private static final int SIZE = 48;

    public static class BitmapPack {
        public final Bitmap mFull;

        BitmapPack(Bitmap full) {
            mFull = full;
        }
    }

    private final Map<String, BitmapPack> mPacks = new HashMap<>();

    public BitmapPack getBitmapPack(String type, String color) {
        String key = type + "/" + color;
        BitmapPack pack = mPacks.get(key);
        if (pack == null) {
            int argb;
            try {
                argb = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                argb = Color.GRAY;
            }
            Bitmap full = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            full.eraseColor(argb);
            pack = new BitmapPack(full);
            mPacks.put(key, pack);
        }
        return pack;
    }
}
