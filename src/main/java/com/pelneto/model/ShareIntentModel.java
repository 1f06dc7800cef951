/*
 * Builds Android share intents for posts. On first use the singleton records every app that can
 * send message/rfc822 mail. getShareChooserIntent then creates a chooser whose main target is an
 * email intent and adds every other text/plain sender as an extra initial intent, skipping the
 * recorded mail apps and putting Twitter, Facebook and WhatsApp first. getShareUrl and
 * getTwitterText supply the link and the shortened tweet text.
 */
package com.pelneto.model;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.data.PelnetoPost;

import java.util.ArrayList;
import java.util.List;

public class ShareIntentModel {
    private static ShareIntentModel shareIntentModel;
    
    /**
     * Mail-capable apps are found once, in the constructor, and the list is not refreshed
     * afterwards.
     */
    private List<LabeledIntent> mailerIntentsList;
    
    private ShareIntentModel() {
        mailerIntentsList = getMailerIntents();
    }
    
    public static ShareIntentModel getInstance() {
        if (shareIntentModel == null) {
            shareIntentModel = new ShareIntentModel();
            Log.d("SINGLE_TON" , "New ShareIntentModel object created");
        }
        return shareIntentModel;
    }
    
    /**
     * Returns null for a missing post or an empty type; otherwise appends the type and urlHash as
     * path segments to the fixed shared-post base address.
     */
    public String getShareUrl(PelnetoPost pelnetoPost) {
        if (pelnetoPost == null || TextUtils.isEmpty(pelnetoPost.getType()))
            return null;
        return "https://www.newsapp.example/shared/" + pelnetoPost.getType() + "/" + pelnetoPost.getUrlHash();
    }
    
    public List<LabeledIntent> getMailerIntentsList() {
        return mailerIntentsList;
    }
    
    /**
     * Each activity that handles ACTION_SEND for message/rfc822 becomes an explicit intent for its
     * component, labelled with the app's label and icon resource and tagged with its package as
     * the source package.
     */
    private List<LabeledIntent> getMailerIntents() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        List<ResolveInfo> resInfo = Application.getContext().getPackageManager().queryIntentActivities(intent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            Intent refIntent = new Intent();
            refIntent.setType("message/rfc822");
            ResolveInfo ri = resInfo.get(i);

            String packageName = ri.activityInfo.packageName;
            refIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

            intentList.add(new LabeledIntent(refIntent, packageName, ri.loadLabel(Application.getContext()
                    .getPackageManager()), ri.getIconResource()));
        }
        return intentList;
    }
    
    /**
     * The email intent ends up typed message/rfc822 because the second setType replaces
     * text/plain; it carries shareUrl as its text along with the subject.
     */
    public Intent getShareChooserIntent(String windowTitle, String subject, String text, String shareUrl) {
        PackageManager pm = Application.getContext().getPackageManager();
        Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareUrl);

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("message/rfc822");

        Intent openInChooser = Intent.createChooser(emailIntent, windowTitle);

        Intent basicIntent = new Intent();

        basicIntent.setAction(Intent.ACTION_SEND);
        basicIntent.setType("text/plain");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(basicIntent, 0);
        List<LabeledIntent> prefixList = new ArrayList<LabeledIntent>();
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        String lastPackageName = "";
        List<LabeledIntent> mailerIntents = getMailerIntentsList();
        if (!mailerIntents.isEmpty()) {
            mailerIntents.get(0).getIconResource();
        }

        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // Only consecutive resolver entries from the same package are collapsed, keeping the
            // first activity of each run.
            if (lastPackageName.equals(packageName))
                continue;
            lastPackageName = packageName;

            // Skip apps already offered as mail clients
            boolean dontContinue = false;
            for (LabeledIntent labledIntent : mailerIntents) {

                // Apps already listed as mail clients are matched by package name and skipped,
                // so they are not offered twice.
                if (packageName.equals(labledIntent.getSourcePackage())) {
                    dontContinue = true;
                    break;
                }
            }

            if (dontContinue)
                continue;

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(packageName);
                // Any package whose name contains "twitter" gets the shortened title plus link
                // when a share URL is present; all other apps get the text argument.
                if (packageName.contains("twitter") && !TextUtils.isEmpty(shareUrl)) {
                    intent.putExtra(Intent.EXTRA_TEXT, getTwitterText(subject, shareUrl));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }

                // Twitter, Facebook and WhatsApp are listed first
                if (!(packageName.contains("com.twitter.android") || packageName.contains("com.facebook.katana") || packageName
                        .contains("com.whatsapp")))
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                else
                    prefixList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            

        }

        // The prioritised apps come first, followed by the rest in resolver order.
        prefixList.addAll(intentList);

        // convert combined list to array
        LabeledIntent[] extraIntents = prefixList.toArray(new LabeledIntent[prefixList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        return openInChooser;
    }
    
    public String getTwitterText(String title, String shareUrl) {
        int twitterMaxTextLength = 102;

        /*
         * Result: <prefixText>... | via <handle>\n<shareUrl>
         */
        String prefixText = title;
        if (title.length() > twitterMaxTextLength) {
            prefixText = title.substring(0, twitterMaxTextLength) + "...";
        }

        String postFix = " | via @newsapp";
        String text = prefixText + postFix + "\n" + shareUrl;

        return text;
    }

}
