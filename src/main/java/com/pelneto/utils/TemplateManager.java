/*
 * Serves HTML page templates from the app's assets, reading a file only until it yields non-empty
 * text and then serving that text from an in-memory map. Each public getter pairs a short cache
 * key with an asset path. It asks fromMemory for the cached text and, on a miss, loads the file
 * through fromAsset and stores the result under that key. getInstance hands out one shared
 * instance, and construction needs the application context to be ready because the asset manager
 * is taken from it.
 */
package com.pelneto.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TemplateManager {
    /**
     * Taken from the application context once, at construction; every fromAsset call opens files
     * through it.
     */
    private final AssetManager assetManager;

    /**
     * Maps a short key to template text; each getter owns one key, so two getters given the same
     * key would return each other's template.
     */
    Map<String, String> templatesMap;

    /**
     * Created lazily by getInstance, which re-checks under the class lock so that concurrent first
     * calls build one instance.
     */
    private static TemplateManager templateManager = null;

    public TemplateManager() {
        templatesMap = new HashMap<String, String>();
        assetManager = Application.getContext().getAssets();
    }

    public static TemplateManager getInstance() {
        if (templateManager == null) {
            synchronized (TemplateManager.class) {
                if (templateManager == null) {
                    templateManager = new TemplateManager();
                    Log.d("SINGLE_TON", "New AssertsManager object created");
                }
            }
        }
        return templateManager;
    }

    public String getMessageTemplate() {
        String messageTemplate = fromMemory("mt");
        // A null or empty cached value counts as a miss, so a template whose asset failed to load
        // or is empty is read again on the next call.
        if (TextUtils.isEmpty(messageTemplate)) {
            messageTemplate = fromAsset("templates/message.html");
            // The value is cached even when null, which fromMemory reports the same way as an
            // absent key.
            templatesMap.put("mt", messageTemplate);
        }
        return messageTemplate;
    }

    public String getFeedTemplate() {
        String feedTemplate = fromMemory("ft");
        if (TextUtils.isEmpty(feedTemplate)) {
            feedTemplate = fromAsset("templates/feed.html");
            templatesMap.put("ft", feedTemplate);
        }
        return feedTemplate;
    }

    public String getErrorTemplate() {
        String errorTemplate = fromMemory("et");
        if (TextUtils.isEmpty(errorTemplate)) {
            errorTemplate = fromAsset("templates/error.html");
            templatesMap.put("et", errorTemplate);
        }
        return errorTemplate;
    }

    public String getSigninTemplate() {
        String signinTemplate = fromMemory("lgt");
        if (TextUtils.isEmpty(signinTemplate)) {
            signinTemplate = fromAsset("templates/signin.html");
            templatesMap.put("lgt", signinTemplate);
        }
        return signinTemplate;
    }

    public String getSignupTemplate() {
        String signupTemplate = fromMemory("sugt");
        if (TextUtils.isEmpty(signupTemplate)) {
            signupTemplate = fromAsset("templates/signup.html");
            templatesMap.put("sugt", signupTemplate);
        }
        return signupTemplate;
    }

    public String getForgetPwdTemplate() {
        String forgetPwdTemplate = fromMemory("fpt");
        if (TextUtils.isEmpty(forgetPwdTemplate)) {
            forgetPwdTemplate = fromAsset("templates/forgotpassword.html");
            templatesMap.put("fpt", forgetPwdTemplate);
        }
        return forgetPwdTemplate;
    }

    public String getFullStoryTemplate() {
        String fullStoryTemplate = fromMemory("st");
        if (TextUtils.isEmpty(fullStoryTemplate)) {
            fullStoryTemplate = fromAsset("templates/fullstory.html");
            templatesMap.put("st", fullStoryTemplate);
        }
        return fullStoryTemplate;
    }

    public String getPhotoTemplate() {
        String photoTemplate = fromMemory("pt");
        if (TextUtils.isEmpty(photoTemplate)) {
            photoTemplate = fromAsset("templates/photodetail.html");
            templatesMap.put("pt", photoTemplate);
        }
        return photoTemplate;
    }

    public String getVideoTemplate() {
        String videoTemplate = fromMemory("vt");
        if (TextUtils.isEmpty(videoTemplate)) {
            videoTemplate = fromAsset("templates/videodetail.html");
            templatesMap.put("vt", videoTemplate);
        }
        return videoTemplate;
    }

    public String getBackgroundTemplate() {
        String backgroundTemplate = fromMemory("bgt");
        if (TextUtils.isEmpty(backgroundTemplate)) {
            backgroundTemplate = fromAsset("templates/utilities.html");
            templatesMap.put("bgt", backgroundTemplate);
        }
        return backgroundTemplate;
    }

    private String fromMemory(String key) {
        return (templatesMap.containsKey(key)) ? templatesMap.get(key)
                : null;
    }

    /**
     * Reads a whole asset as text by joining its lines with a single newline, which normalises
     * line endings and drops a trailing newline: the bytes a, CR, LF, b, LF yield the three
     * characters a, LF, b. Decoding uses the platform default charset, UTF-8 on Android.
     */
    private String fromAsset(String template) {
        String htmlTemplate = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = assetManager.open(template);
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));

            // Load the Template
            htmlTemplate = bufferedReader.readLine();
            // An empty file makes the first readLine return null and skips the loop, so null is
            // returned.
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                htmlTemplate += "\n" + line;
            }
        } catch (Exception e) {
            // Failures are only printed; the result is null if nothing was read, or the lines
            // joined so far if reading stopped partway.
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the stream still lets the reader be
            // closed; both close errors are ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
            }
        }
        return htmlTemplate;
    }
}
