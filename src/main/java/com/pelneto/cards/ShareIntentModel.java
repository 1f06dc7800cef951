/*
 * Builds share links for posts and a share chooser that combines mail apps with other text
 * targets. One instance, made with the context of the first getInstance call, lists the
 * mail-capable activities once when it is built. createShareChooser wraps a mail send intent in a
 * chooser. It adds as initial intents each other text/plain app whose package is not already among
 * the mail apps, placing three social packages first. getShareUrl turns a post's type into a path
 * on the share host.
 */
package com.pelneto.cards;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.data.CardType;
import com.pelneto.data.PelnetoPost;
import com.pelneto.data.Post;

import java.util.ArrayList;
import java.util.List;

public class ShareIntentModel {

    private Context context;
    /**
     * Filled once by the constructor, so apps installed later are not included.
     */
    private List<LabeledIntent> shareIntents;
    private static ShareIntentModel instance;

    private ShareIntentModel(Context context) {
        this.context = context;
        shareIntents = queryShareIntents();
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static ShareIntentModel getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareIntentModel.class) {
                if (instance == null) {
                    instance = new ShareIntentModel(context);
                }
                Log.d("SINGLE_TON", "New ShareIntentModel object created");
            }
        }

        return instance;
    }

    private List<LabeledIntent> queryShareIntents() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("message/rfc822");

        // Find all activities that can send mail
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int n = 0; n < resInfo.size(); n++) {
            // Each resolved activity becomes an intent aimed at that exact component, labelled
            // with its package name, label and icon resource.
            Intent intent = new Intent();
            intent.setType("message/rfc822");
            ResolveInfo ri = resInfo.get(n);
            String packageName = ri.activityInfo.packageName;
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(context.getPackageManager()), ri.getIconResource()));
        }
        return intentList;
    }

    /**
     * Returns null for a null post or an empty type. The six BUZZ types share a "social" path that
     * also carries the current country code. NEWS and VIDEO use their lowercased name as the path.
     * Any other type goes under "shared" with the type exactly as given. For example, type "Video"
     * with id 42 gives the path /video/42.
     */
    public String getShareUrl(Post post) {
        if (post == null || TextUtils.isEmpty(post.getType())) {
            return null;
        }
        String url;
        String type = post.getType();
        if (post.getType().equalsIgnoreCase(CardType.BUZZ.name()) ||
                post.getType().equalsIgnoreCase(CardType.BUZZ_IMAGE.name()) ||
                post.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) ||
                post.getType().equalsIgnoreCase(CardType.BUZZ_CAROUSEL.name()) ||
                post.getType().equalsIgnoreCase(CardType.BUZZ_NEWS.name()) ||
                post.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name())) {

            type = "social";
            // Needs SettingsModel.init to have run, since the country code comes from its
            // instance.
            url = "https://shareapp.example/" + type + "/" + SettingsModel.getInstance().getSettings().getCountryCode() + "/" + post.getPostId();
        } else {
            if (CardType.NEWS.name().equalsIgnoreCase(post.getType())) {
                type = CardType.NEWS.name().toLowerCase();
            } else if (CardType.VIDEO.name().equalsIgnoreCase(post.getType())) {
                type = CardType.VIDEO.name().toLowerCase();
            } else {
                // Unlisted types return at once and keep their original case in the path.
                url = "https://shareapp.example/shared/" + type + "/" + post.getPostId();
                return url;
            }
            url = "https://shareapp.example/" + type + "/" + post.getPostId();
        }
        return url;
    }

    /** The share link of an older-generation story: its type and url hash under /shared/. */
    public String getShareUrl(PelnetoPost pelnetoPost) {
        if (pelnetoPost == null || TextUtils.isEmpty(pelnetoPost.getType()))
            return null;
        return "https://shareapp.example/shared/" + pelnetoPost.getType() + "/" + pelnetoPost.getUrlHash();
    }

    public List<LabeledIntent> getShareIntents() {
        return shareIntents;
    }

    /**
     * The chooser's base intent carries socialContent and the subject; the other apps added below
     * get their own text.
     */
    public Intent createShareChooser(String title, String subject, String content, String socialContent) {
        PackageManager pm = context.getPackageManager();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_TEXT, socialContent);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        emailIntent.setType("message/rfc822");
        Intent openInChooser = Intent.createChooser(emailIntent, title);

        // apps which can receive text/plain data, offered next to the mail apps
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

        // keep another list for manually sorting the intent sequence
        List<LabeledIntent> firstIntentPack = new ArrayList<>();
        List<LabeledIntent> intentList = new ArrayList<>();
        List<LabeledIntent> intentPackList = getShareIntents();
        String prevPackageName = "";

        for (int n = 0; n < resInfo.size(); n++) {

            ResolveInfo temp = resInfo.get(n);
            String packageName = temp.activityInfo.packageName;

            // Only an entry whose package matches the one just before it is skipped, so a
            // package's adjacent activities collapse to the first.
            if (prevPackageName.equals(packageName))
                continue;

            prevPackageName = packageName;

            // Packages already in the mail list are left out, so an app appears once, as a mail
            // target.
            boolean exists = false;
            for (LabeledIntent item : intentPackList) {
                // Apps already offered as mail targets are detected by package.
                if (packageName.equals(item.getSourcePackage())) {
                    exists = true;
                    break;
                }
            }

            //skip for existing share packages
            if (exists) {
                continue;
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, temp.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(packageName);

            // Any package name containing "twitter" gets the shortened subject plus socialContent,
            // but only when socialContent is non-empty; all other apps get content.
            if (packageName.contains("twitter") && !TextUtils.isEmpty(socialContent)) {
                intent.putExtra(Intent.EXTRA_TEXT, buildTwitterText(subject, socialContent));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, content);
            }

            // These three packages go to firstIntentPack and every other app to intentList;
            // appending intentList afterwards puts the three first in the chooser.
            if (packageName.contains("com.twitter.android")
                    || packageName.contains("com.facebook.katana")
                    || packageName.contains("com.whatsapp")) {
                firstIntentPack.add(new LabeledIntent(intent, packageName, temp.loadLabel(pm), temp.icon));
            } else {
                intentList.add(new LabeledIntent(intent, packageName, temp.loadLabel(pm), temp.icon));
            }
        }
        firstIntentPack.addAll(intentList);
        LabeledIntent[] extraIntents = firstIntentPack.toArray(new LabeledIntent[firstIntentPack.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        return openInChooser;
    }

    public String buildTwitterText(String title, String link) {
        // Titles longer than 102 characters keep their first 102 and gain "...", so a
        // 150-character title becomes 105 characters. The handle and a newline follow, then the
        // link.
        String desc = title.length() > 102 ? title.substring(0, 102) + "..." : title;
        StringBuilder builder = new StringBuilder();

        builder.append(desc)
                .append(" | via @shareapp")
                .append("\n")
                .append(link);

        return builder.toString();
    }
}
