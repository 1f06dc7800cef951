/*
 * Lazily loads and caches typefaces from the app's bundled font assets, keyed by language code.
 * getFont checks the map first. On a miss it maps a known code to its asset file, creates the
 * Typeface from the application context's assets and stores it. Codes with no matching case return
 * null and are not cached, so each such call goes through the switch again.
 */
package com.pelneto.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.pelneto.Application;

import java.util.HashMap;

public class FontManager {

    private static FontManager instance;
    HashMap<String, Typeface> typefaces;
    Context mContext;

    private FontManager() {
        typefaces = new HashMap<>();
        mContext = Application.getContext();

    }


    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
            Log.d("SINGLE_TON", "New FontManager object created");
        }
        return instance;
    }

    /**
     * A null language passes the containsKey check and then makes the switch on a String throw a
     * NullPointerException.
     */
    public Typeface getFont(String language) {
        Typeface tf;
        if (typefaces.containsKey(language)) {
            return typefaces.get(language);
        } else {
            tf = null;
            switch (language) {


                // "hi" and "mr" share one font file but are cached under separate keys, so the
                // file is loaded once for each of the two codes.
                case "hi":
                case "mr":
                    tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/hi.ttf");
                    typefaces.put(language, tf);
                    break;

                case "te":
                    tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/te.ttf");
                    typefaces.put(language, tf);
                    break;

                case "gu":
                    tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/gu.ttf");
                    typefaces.put(language, tf);
                    break;

                case "pa":
                    tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/pa.ttf");
                    typefaces.put(language, tf);
                    break;

                case "ml":
                    tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/ml.ttf");
                    typefaces.put(language, tf);
                    break;

                case "ta":
                    tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/ta.ttf");
                    typefaces.put(language, tf);
                    break;

                case "kn":
                    tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/kn.ttf");
                    typefaces.put(language, tf);
                    break;

                case "bn":
                    tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/bn.ttf");
                    typefaces.put(language, tf);
                    break;

            }
        }

        // Null here means the language has no bundled font, and the caller must handle that.
        return tf;

    }
}
