/*
 * Shows a bottom-sheet dialog of share targets for a story, topic or invite, driven entirely by
 * the fragment arguments. setupDialog reads those arguments, then either runs PromoImageTask to
 * fetch a weekly promo bitmap (invite) or calls loadShareTargets at once. loadShareTargets asks
 * the package manager for apps that accept mail and plain-text sends, buildShareIntents turns
 * matching apps into keyed intents in shareIntents, and the rows are ordered as fixed entries
 * first, then the remaining apps, before going to ShareAdapter. Taps come back through onItems,
 * which starts the chosen intent, dismisses the sheet and logs the share.
 */
package com.pelneto.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.Key;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelneto.R;
import com.pelneto.activities.CopyToClipboardActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.TossActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.adapters.ShareAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.ShareItem;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ListListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the ListListener for its own ShareAdapter, so tapped rows come back to onItems. All
 * share state lives in instance fields that setupDialog fills before any intent is built.
 */
public class ShareSheet extends BottomSheetDialogFragment implements ListListener {


    /**
     * Compared case-insensitively with the "type" argument. Only TYPE_SHARE and TYPE_INVITE lead
     * to per-app intents; any other type gets just the fallback, clipboard and TOSS entries, with
     * no share text in the fallback intents.
     */
    public static String TYPE_SHARE = "share";
    public static String TYPE_INVITE = "invite";
    /**
     * Argument key whose value is passed unchanged into the share analytics event.
     */
    public static String EXTRA_SHARED_FROM = "sharedFrom";
    public static String TYPE_NOTIFICATION = "notification";
    public static String TYPE_FEED = "feed";
    public static String TYPE_TOPIC = "topic";
    public static String TYPE_DETAIL_PAGE = "detailPage";
    /**
     * Kept so that setupDialog does not start a second promo download while one is still RUNNING.
     */
    PromoImageTask promoTask;
    RecyclerView shareRecyclerView;
    ShareAdapter shareAdapter;
    CustomTextView shareHeader;
    private String subject;
    private String text;
    private String shareUrl;
    private String sharedFrom;

    private String topicId;
    private String lang;
    private String twitterUrl;

    private boolean isMagazine;
    private Post story;
    private String shareHash;
    private String viewName;
    private String windowTitle;
    /**
     * Filled by loadShareTargets from two package-manager queries, then read both by
     * buildShareIntents and by the loop that adds the remaining apps. An app that answers both
     * queries appears twice here.
     */
    List<ResolveInfo> shareTargets = new ArrayList<ResolveInfo>();
    /**
     * Keyed by the key fields below. When several installed apps match the same key, the last one
     * met in shareTargets replaces the earlier intent. The getXxxItem methods read their intents
     * from this map.
     */
    HashMap<String, Intent> shareIntents = new HashMap<>();
    /**
     * Keys shared by shareIntents and ShareItem.getKey. onItems compares the tapped key with TOSS,
     * ignoring case, to choose its special path.
     */
    public String TOSS = "toss";
    public String WHATSAPP = "whatsapp";
    public String FACEBOOK = "facebook";
    public String COPY_LINK = "copylink";
    public String TWITTER = "twitter";
    public String EMAIL = "email";
    public String GMAIL = "gmail";
    public String OUTLOOK = "outlook";
    /**
     * Holds the "type" argument and selects between the share and invite texts throughout.
     */
    private String shareType;
    /**
     * When set, the TWITTER entry is left out. If twitterUrl is also not blank, the whatsapp and
     * mail bodies are built from twitterUrl instead of the share URL or text.
     */
    private boolean buzzShare = false;
    /**
     * Written by PromoImageTask on its background thread and read by createImageUri. It stays null
     * when the download fails; createImageUri then returns null, and every invite intent falls
     * back to a text-only type.
     */
    private Bitmap promoBitmap;
    /**
     * Dismisses the fragment once the sheet is dragged fully hidden, so a swipe-down closes the
     * dialog instead of leaving an empty one on screen.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };



    /**
     * Saves promoBitmap as a JPEG at quality 100 in an app-private directory. The file name is a
     * timestamp to the second. It returns a content URI from the FileProvider authority so other
     * apps can be granted read access. Any exception, including a null promoBitmap, is caught and
     * yields null, which callers treat as "send text only". Each invite target calls this
     * separately. Calls made within the same second reuse the same file name, and the stream
     * rewrites that file.
     */
    private Uri createImageUri() {

        try {
            String title = "newsPlus";
            Date dateNow = new Date(System.currentTimeMillis()); //Get current date
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss"); //specify your custom date/time format
            String dateNowStr = formatter.format(dateNow); //Use the formatter to convert Date object to a String of the specified format above
            ContextWrapper context = new ContextWrapper(getContext());
            File mediaStorageDir = context.getDir(title, Context.MODE_PRIVATE);
            File imageFile = new File(mediaStorageDir, dateNowStr + ".jpg");
            imageFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
             promoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            return FileProvider.getUriForFile(getContext(), "com.pelneto.fileprovider", imageFile);
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Lays rows out in a three-column vertical staggered grid. The adapter is attached later by
     * loadShareTargets, once the rows are known.
     */
    private void initRecyclerView(View rootView) {

        shareRecyclerView = rootView.findViewById(R.id.share_recycle_view);
        StaggeredGridLayoutManager shareAdapterManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        shareRecyclerView.setLayoutManager(shareAdapterManager);
    }

    /**
     * Glide signature tied to the week of the year. A new week gives a different disk-cache key,
     * so the promo image is fetched again, while requests within the same week reuse the cached
     * bitmap.
     */
    public class PromoKey implements Key {
        private int week;
        
        public PromoKey(int week){
            this.week = week;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // putInt writes the week into the first four bytes in big-endian order and leaves the
            // other 28 bytes zero. For example, week 7 becomes 00 00 00 07 followed by zeros.
            messageDigest.update(ByteBuffer.allocate(32).putInt(week).array());
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PromoKey) {
                // Equality and hashCode both depend on week alone, which matches what
                // updateDiskCacheKey writes. Two keys for the same week are therefore
                // interchangeable in memory and on disk.
                return this.week == ((PromoKey) o).week;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.week;
        }
    }
    /**
     * Turns each resolved app into a ready intent under a fixed key, and then adds web or in-app
     * fallbacks. It expects shareTargets and all argument fields to be set, and it builds the
     * invite image once for every matched app.
     */
    private void buildShareIntents() {

        boolean facebookAppped = false;

        // A package can match more than one block below, since each test is an independent
        // substring check on the lowercased package name.
        for (ResolveInfo resolve : shareTargets) {

            // Share mode: each recognised app gets a send intent aimed at its exact activity,
            // carrying the share URL by default.
            if(TYPE_SHARE.equalsIgnoreCase(shareType) ) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                shareIntent.setComponent(new ComponentName(resolve.activityInfo.packageName,
                        resolve.activityInfo.name));
                // The whatsapp body is picked in priority order: the buzz text from twitterUrl,
                // then the share URL plus the first source's topic link when topic sharing is on,
                // then the share URL with the optional app message and download text.
                if (resolve.activityInfo.packageName.toLowerCase().contains(("whatsapp"))) {
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    if( buzzShare &&  StringUtils.isNotBlank(twitterUrl)){

                        String urlText = twitterUrl;
                        if(StringUtils.isNotBlank(AppPreferences.getInstance().getShareAppMessage())){
                            urlText += "\n\n";
                            urlText += AppPreferences.getInstance().getShareAppMessage();
                        }
                        if(AppPreferences.getInstance().isShareAppGetLink()){
                            urlText += getAppDownloadText();
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, urlText);
                    }
                    else if(story != null && ListUtils.isNotEmpty(story.getSources()) && AppPreferences.getInstance().isShareTopic()) {

                        FeedSource source = story.getSources().get(0);
                        String urlText = shareUrl;
                        urlText += buildTopicLink(source);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, urlText);
                    }
                    else{
                        String urlText = shareUrl;
                        if(StringUtils.isNotBlank(AppPreferences.getInstance().getShareAppMessage())) {
                            urlText += "\n\n";
                            urlText += AppPreferences.getInstance().getShareAppMessage();
                        }
                        if(AppPreferences.getInstance().isShareAppGetLink()){
                            urlText += getAppDownloadText();
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, urlText);
                    }
                    shareIntents.put(WHATSAPP, shareIntent);

                }
                // Facebook apps get only the plain share URL plus the subject. Setting
                // facebookAppped here stops the web-sharer fallback further down.
                if (resolve.activityInfo.packageName.toLowerCase().contains(("com.facebook.katana"))
                        || resolve.activityInfo.packageName.toLowerCase().contains(("com.facebook.lite"))) {

                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    shareIntents.put(FACEBOOK, shareIntent);
                    facebookAppped = true;
                }
                // Matches any package whose name contains "email". The body goes through
                // buildMessageBody, which adds the topic link only when a story source exists.
                if (resolve.activityInfo.packageName.toLowerCase().contains("email")) {
                    if( buzzShare &&  StringUtils.isNotBlank(twitterUrl)){
                        shareIntent.putExtra(Intent.EXTRA_TEXT, buildMessageBody(twitterUrl, null));
                    }
                    else {
                        FeedSource source = null;
                        if(story != null && ListUtils.isNotEmpty(story.getSources())){
                            source = story.getSources().get(0);
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, buildMessageBody(text, source));
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.setType("message/rfc822");
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    shareIntents.put(EMAIL, shareIntent);

                }
                // Same body rules as the email block, stored under OUTLOOK.
                if (resolve.activityInfo.packageName.toLowerCase().contains(("com.microsoft.office.outlook"))) {

                    if( buzzShare &&  StringUtils.isNotBlank(twitterUrl)){
                        shareIntent.putExtra(Intent.EXTRA_TEXT, buildMessageBody(twitterUrl, null));
                    }
                    else {
                        FeedSource source = null;
                        if(story != null && ListUtils.isNotEmpty(story.getSources())){
                            source = story.getSources().get(0);
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, buildMessageBody(text, source));
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.setType("message/rfc822");
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    shareIntents.put(OUTLOOK, shareIntent);

                }
                // Same body rules as the email block, stored under GMAIL.
                if (resolve.activityInfo.packageName.toLowerCase().contains(("com.google.android.gm"))) {
                    if( buzzShare &&  StringUtils.isNotBlank(twitterUrl)){
                        shareIntent.putExtra(Intent.EXTRA_TEXT, buildMessageBody(twitterUrl, null));
                    }
                    else {
                        FeedSource source = null;
                        if(story != null && ListUtils.isNotEmpty(story.getSources())){
                            source = story.getSources().get(0);
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, buildMessageBody(text, source));
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.setType("message/rfc822");
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    shareIntents.put(GMAIL, shareIntent);

                }

            }
            // Invite mode: every recognised app receives the text from buildShareText. The promo
            // image is attached as a stream when createImageUri succeeds; otherwise the intent
            // falls back to a text or rfc822 type.
            if( TYPE_INVITE.equalsIgnoreCase(shareType)){

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                shareIntent.setComponent(new ComponentName(resolve.activityInfo.packageName,
                        resolve.activityInfo.name));
                if (resolve.activityInfo.packageName.toLowerCase().contains(("whatsapp"))) {
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    Uri uri = createImageUri();
                    if(uri != null){
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        // The content URI from FileProvider can only be opened by the receiving
                        // app when this read grant travels with the intent.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, text, shareUrl));
                    }
                    else{
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, text, shareUrl));
                    }
                    shareIntents.put(WHATSAPP, shareIntent);

                }
                if (resolve.activityInfo.packageName.toLowerCase().contains(("com.facebook.katana"))
                        || resolve.activityInfo.packageName.toLowerCase().contains(("com.facebook.lite"))) {

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText( subject, text, shareUrl));
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    Uri uri = createImageUri();
                    if(uri != null){
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        shareIntent.setType("text/plain");
                    }
                    shareIntents.put(FACEBOOK, shareIntent);
                    facebookAppped = true;

                }
                if (resolve.activityInfo.packageName.toLowerCase().contains("email") ) {

                    shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText( subject, text, shareUrl));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    Uri uri = createImageUri();
                    if(uri != null){
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        shareIntent.setType("message/rfc822");
                    }
                    shareIntents.put(EMAIL, shareIntent);

                }
                if (resolve.activityInfo.packageName.toLowerCase().contains(("com.microsoft.office.outlook"))) {

                    shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, text, shareUrl));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    Uri uri = createImageUri();
                    if(uri != null){
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        shareIntent.setType("message/rfc822");
                    }
                    shareIntents.put(OUTLOOK, shareIntent);

                }
                if (resolve.activityInfo.packageName.toLowerCase().contains(("com.google.android.gm"))) {

                    shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, text, shareUrl));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.setPackage(resolve.activityInfo.packageName);
                    Uri uri = createImageUri();
                    if(uri != null){
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        shareIntent.setType("message/rfc822");
                    }
                    shareIntents.put(GMAIL, shareIntent);

                }
            }
        }

        // Adds the TWITTER entry only outside buzz mode. loadShareTargets applies the same test
        // before it asks for that row.
        if(! buzzShare) {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (TYPE_SHARE.equalsIgnoreCase(shareType)) {

                shareIntent.putExtra(Intent.EXTRA_TEXT, buildTweetText(subject, text));
                String shareLink = "http://www.twitter.com/intent/tweet?" + "text=" + subject + "&url=" + shareUrl + "&via=brightfeedapp";
                // The intent is replaced by a plain ACTION_VIEW of the intent address, so the
                // tweet text put in the line above is not what gets stored. The address is built
                // by plain string concatenation of subject and shareUrl.
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareLink));

            }
            if (TYPE_INVITE.equalsIgnoreCase(shareType)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                String shareLink = "http://www.twitter.com/intent/tweet?" + "text=" + joinWithSpace(subject,text) + "&url=" + shareUrl;
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareLink));
            }
            shareIntents.put(TWITTER, shareIntent);
        }

        // With no Facebook app found, FACEBOOK still gets a browser intent to the web sharer. This
        // ensures the FACEBOOK key always exists once this method returns.
        if (!facebookAppped) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (TYPE_SHARE.equalsIgnoreCase(shareType)) {

                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                String shareLink = "https://www.facebook.com/sharer/sharer.php?u=" + shareUrl;
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareLink));
            }
            if (TYPE_INVITE.equalsIgnoreCase(shareType)) {

                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                String shareLink = "https://www.facebook.com/sharer/sharer.php?u=" + shareUrl + "&t=" + joinWithSpace(subject, text);
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareLink));
            }
            shareIntents.put(FACEBOOK, shareIntent);
        }

        // COPY_LINK is always added. It carries the URL in share mode and the full invite text in
        // invite mode.
        Intent clipboardIntent = new Intent(getContext(), CopyToClipboardActivity.class);
        if (TYPE_SHARE.equalsIgnoreCase(shareType)) {
            clipboardIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        }
        if (TYPE_INVITE.equalsIgnoreCase(shareType)) {
            clipboardIntent.putExtra(Intent.EXTRA_TEXT, buildShareText( subject, text, shareUrl));
        }
        shareIntents.put(COPY_LINK, clipboardIntent);

        // TOSS is added unless this is a buzz share with a blank hash. For example, buzzShare=true
        // with hash "" skips it, while buzzShare=false always adds it.
        boolean addToss = !buzzShare || !StringUtils.isBlank(shareHash);

        if (addToss) {

            Intent tossIntent = new Intent(getContext(), TossActivity.class);
            tossIntent.putExtra("hash", shareHash);
            tossIntent.putExtra("isMagazine", isMagazine);
            tossIntent.putExtra("lang", lang);
            shareIntents.put(TOSS, tossIntent);
        }

    }

    /**
     * Must run after dialog.setContentView, because the bottom-sheet parent and its
     * CoordinatorLayout params exist only once the view is placed in the dialog.
     */
    private void setupBottomSheet(View contentView) {

        View parent = (View) contentView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
        CoordinatorLayout.Behavior rawBehaviour = params.getBehavior();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        if(rawBehaviour != null && rawBehaviour instanceof BottomSheetBehavior){

            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) rawBehaviour;
            bottomSheetBehavior.setBottomSheetCallback(sheetCallback);
            // Peeks at half the screen height; for example, a 1920-pixel-tall display shows 960
            // pixels before the user drags.
            bottomSheetBehavior.setPeekHeight(displayMetrics.heightPixels/2);
        }

    }

    /**
     * Relies on windowTitle and lang, so it is called only after setupDialog has read the
     * arguments.
     */
    private void setupHeader(View contentView) {

        shareHeader = contentView.findViewById(R.id.share_Header);
        shareHeader.setText(windowTitle);
        shareHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        shareHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.Black));
        shareHeader.setFont(lang, Typeface.BOLD);
    }

    public String getAppDownloadText() {
        // Returns "\n\nDownload free app now\n", then an address that includes the current
        // settings edition, then a trailing newline. Callers append this after the app message.
        String downloadUrl = "https://brightfeed.example/" + SettingsModel.getInstance().getSettings().getEdition()+"/get";
        String downloadText = "\n\nDownload free app now\n";
        downloadText += downloadUrl +"\n";
        return downloadText;
    }

    /**
     * Like the other getXxxItem methods, this builds a row with a fixed key, label and icon and
     * takes its intent from shareIntents. The intent is left null when buildShareIntents made
     * none, and loadShareTargets uses that null to drop the row. COPY_LINK is always present.
     */
    public ShareItem getCopyLinkItem() {

        ShareItem copylinkItem = new ShareItem();
        copylinkItem.setKey(COPY_LINK);
        copylinkItem.setLabel("Copy Link");
        copylinkItem.setIcon(getResources().getDrawable(R.drawable.copy_link));
        if (shareIntents.containsKey(COPY_LINK)) {
            copylinkItem.setIntent(shareIntents.get(COPY_LINK));
        } else {
            copylinkItem.setIntent(null);
        }
        return copylinkItem;
    }

    /**
     * Null intent when no package containing "email" resolved, and loadShareTargets then omits the
     * row.
     */
    public ShareItem getEmailItem() {

        ShareItem emailItem = new ShareItem();
        emailItem.setKey(EMAIL);
        emailItem.setLabel("Email");
        emailItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.email));
        if (shareIntents.containsKey(EMAIL)) {
            emailItem.setIntent(shareIntents.get(EMAIL));
        } else {
            emailItem.setIntent(null);
        }
        return emailItem;
    }

    /**
     * Always carries an intent after buildShareIntents, because the web fallback fills FACEBOOK
     * when no app matched. loadShareTargets reads getIntent().getPackage() on this row without a
     * null check.
     */
    public ShareItem getFacebookItem() {

        ShareItem facebookItem = new ShareItem();
        facebookItem.setKey(FACEBOOK);
        facebookItem.setLabel("Facebook");
        facebookItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.facebook));

        if (shareIntents.containsKey(FACEBOOK)) {
            facebookItem.setIntent(shareIntents.get(FACEBOOK));
        } else {

            facebookItem.setIntent(null);
        }
        return facebookItem;
    }

    public ShareItem getGmailItem() {

        ShareItem gmailItem = new ShareItem();
        gmailItem.setKey(GMAIL);
        gmailItem.setLabel("Gmail");
        gmailItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.gmail));
        if (shareIntents.containsKey(GMAIL)) {
            gmailItem.setIntent(shareIntents.get(GMAIL));
        } else {

            gmailItem.setIntent(null);
        }

        return gmailItem;
    }

    public ShareItem getOutlookItem() {

        ShareItem outlookItem = new ShareItem();
        outlookItem.setKey(OUTLOOK);
        outlookItem.setLabel("Outlook");
        outlookItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.outlook));
        if (shareIntents.containsKey(OUTLOOK)) {
            outlookItem.setIntent(shareIntents.get(OUTLOOK));
        } else {
            outlookItem.setIntent(null);
        }
        return outlookItem;
    }

    /**
     * Has an intent only outside buzz mode, which is the only case in which loadShareTargets
     * requests it.
     */
    public ShareItem getTwitterItem() {

        ShareItem twitterItem = new ShareItem();
        twitterItem.setKey(TWITTER);
        twitterItem.setLabel("Twitter");
        twitterItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.twitter));
        if (shareIntents.containsKey(TWITTER)) {
            twitterItem.setIntent(shareIntents.get(TWITTER));
        } else {
            twitterItem.setIntent(null);
        }
        return twitterItem;
    }

    /**
     * Null intent when no whatsapp package resolved. loadShareTargets checks for this and records
     * whether the row was added, which shifts where the SMS row goes.
     */
    public ShareItem getWhatsAppItem() {

        ShareItem whatsAppItem = new ShareItem();
        whatsAppItem.setKey(WHATSAPP);
        whatsAppItem.setLabel("Whats App");
        whatsAppItem.setIcon(getResources().getDrawable(R.drawable.whatsapp));

        if (shareIntents.containsKey(WHATSAPP)) {
            whatsAppItem.setIntent(shareIntents.get(WHATSAPP));
        } else {
            whatsAppItem.setIntent(null);
        }
        return whatsAppItem;
    }

    /**
     * Titles longer than 102 characters are cut to 102 and end with "...". A 150-character title
     * therefore becomes 105 characters, followed by the via suffix, a newline and shareText. The
     * title must be non-null because length() is read directly.
     */
    public String buildTweetText(String title, String shareText) {
        String domain = " | via @Brightfeedapp";
        String concated = title;
        int length = title.length();

        if (length > 102) {
            concated = title.substring(0, 102);
            concated += "...";
        }

        concated += domain;
        concated += "\n";
        concated += shareText;

        return concated;
    }

    /**
     * Builds the whole row list and attaches the adapter. It returns without doing anything when
     * the fragment has no context. It runs either directly from setupDialog or after the promo
     * download in invite mode.
     */
    public void loadShareTargets() {

        if (getContext() == null) {
            return;
        }

        PackageManager packageManager = getContext().getPackageManager();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        if (TYPE_INVITE.equalsIgnoreCase(shareType)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, text, shareUrl));
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // This second setType replaces text/plain, so the query matches handlers of
        // message/rfc822.
        emailIntent.setType("message/rfc822");
        boolean whatsappAppAdded = false;

        List<ResolveInfo> emailResolvers = packageManager.queryIntentActivities(emailIntent, 0);

        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        if (TYPE_INVITE.equalsIgnoreCase(shareType)) {
            textIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, text, shareUrl));
        } else {
            textIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        textIntent.setType("text/plain");

        // Results from both queries are appended in order, mail handlers first, and nothing is
        // removed if an app appears in both.
        List<ResolveInfo> textResolvers = packageManager.queryIntentActivities(textIntent, 0);
        if (ListUtils.isNotEmpty(emailResolvers)) {
            shareTargets.addAll(emailResolvers);
        }
        if (ListUtils.isNotEmpty(textResolvers)) {
            shareTargets.addAll(textResolvers);
        }
        // Must run after shareTargets is filled and before the getXxxItem calls below, since those
        // read the map it fills.
        buildShareIntents();
        // Records packages already shown. Web fallback and in-app intents have no package and add
        // null, which never equals a real package name.
        List<String> appNames = new ArrayList<>();
        List<ShareItem> shareItems = new ArrayList<>();
        ShareItem whatsappItem = getWhatsAppItem();
        if (whatsappItem != null && whatsappItem.getIntent() != null) {
            shareItems.add(whatsappItem);
            appNames.add(whatsappItem.getIntent().getPackage());
            whatsappAppAdded = true;
        }
        ShareItem facebookItem = getFacebookItem();
        // Fixed order so far: WHATSAPP if present, then FACEBOOK, then TWITTER outside buzz mode,
        // then COPY_LINK, followed by the mail rows that have intents.
        shareItems.add(facebookItem);
        appNames.add(facebookItem.getIntent().getPackage());
        if(! buzzShare) {
            ShareItem twitterItem = getTwitterItem();
            shareItems.add(twitterItem);
            appNames.add(twitterItem.getIntent().getPackage());
        }
        ShareItem copyItem = getCopyLinkItem();
        shareItems.add(copyItem);
        appNames.add(copyItem.getIntent().getPackage());
        ShareItem outlookItem = getOutlookItem();
        if(outlookItem != null && outlookItem.getIntent() != null) {
            shareItems.add(outlookItem);
            appNames.add(outlookItem.getIntent().getPackage());
        }
        ShareItem gmailItem = getGmailItem();
        if(gmailItem != null && gmailItem.getIntent() != null) {
            shareItems.add(gmailItem);
            appNames.add(gmailItem.getIntent().getPackage());
        }
        ShareItem emailItem = getEmailItem();
        if(emailItem != null && emailItem.getIntent() != null) {
            shareItems.add(emailItem);
            appNames.add(emailItem.getIntent().getPackage());
        }

        List<ShareItem> filteredShareItem = new ArrayList<>();

        // Any remaining installed app becomes its own row with a generic text send, unless it is
        // already covered, already listed, or belongs to this app.
        for (ResolveInfo info : shareTargets) {

            // Skips packages that buildShareIntents or the fallbacks already handle, so those apps
            // never show twice.
            if (isFilteredTarget(info)) {
                continue;
            }

            String packageName = info.activityInfo.packageName;
            // Keeps one row per package. For example, an app that resolved both queries, or that
            // has two send activities, appears only once, under its first activity in
            // shareTargets.
            if (appNames.contains(packageName)) {
                continue;
            }
            if (info.activityInfo.packageName.toLowerCase()
                    .contains("com.newsplusapp") ||
                    info.activityInfo.packageName.toLowerCase()
                            .contains("com.pelneto")) {
                continue;
            }
            Intent shareIntent = new Intent();
            shareIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            if (TYPE_INVITE.equalsIgnoreCase(shareType)) {

                shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, text, shareUrl));
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            }
            shareIntent.setPackage(packageName);

            ShareItem item = new ShareItem();
            // The row key is the app's visible label, so it never equals TOSS unless an app
            // happens to be labelled that way.
            item.setKey(info.loadLabel(packageManager).toString());
            item.setLabel(info.loadLabel(packageManager));
            item.setIcon(info.loadIcon(packageManager));
            item.setIntent(shareIntent);

            if (info.activityInfo.packageName.toLowerCase().contains("com.android.mms")
                    || info.activityInfo.name.toLowerCase().contains("com.android.mms")) {

                // The SMS app goes right after the fixed entries at the top
                if(whatsappAppAdded){
                    // With WhatsApp listed first, the SMS slot is one further down
                    shareItems.add(3, item);
                }
                else {

                    // Inserting here puts SMS before COPY_LINK: [FACEBOOK, TWITTER, COPY_LINK]
                    // gains SMS at index 2. The list always has at least the FACEBOOK and
                    // COPY_LINK rows, so these indexes stay in range.
                    shareItems.add(2, item);
                }

                // For SMS in share mode, the story text replaces the URL put in the extra above.
                if (TYPE_INVITE.equalsIgnoreCase(shareType)) {

                    shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, text, shareUrl));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                }
                appNames.add(packageName);
            } else {
                // Non-SMS apps collect here and are appended after the fixed and SMS rows, in
                // query order.
                filteredShareItem.add(item);
                appNames.add(packageName);
            }
        }
        shareItems.addAll(filteredShareItem);
        // The fragment passes itself as the listener, so row taps arrive in onItems.
        shareAdapter = new ShareAdapter(ShareSheet.this, shareItems);
        shareRecyclerView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.share_layout, null);
        initRecyclerView(contentView);
        dialog.setContentView(contentView);
        setupBottomSheet(contentView);

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Read the arguments from share card/detail screen
        windowTitle = arguments.getString("windowTitle");
        shareType = arguments.getString("type");
        subject = arguments.getString("subject");
        text = arguments.getString("text");
        sharedFrom = arguments.getString(EXTRA_SHARED_FROM);
        shareHash = arguments.getString("hash");
        topicId = arguments.getString("topicId");
        int tabPosition = arguments.getInt("tabPosition");
        int subtabPosition = arguments.getInt("subtabPosition");
        viewName = arguments.getString("viewName");
        shareUrl = arguments.getString("shareUrl");
        lang = arguments.getString("lang");
        boolean skipNewsplus = arguments.getBoolean("skipNewsplus");
        isMagazine = arguments.getBoolean("isMagazine");
        // Defaults to false, so a missing flag means a normal share with a TWITTER entry.
        buzzShare = arguments.getBoolean("buzzShare", false);
        boolean isUser = arguments.getBoolean("isuser");
        String nId = arguments.getString("nId");
        twitterUrl = arguments.getString("twUrl");

        // The cached story supplies the first source for topic links in the whatsapp and mail
        // bodies. With a blank hash, story stays null and no topic link is added.
        if(StringUtils.isNotBlank(shareHash)){
            story = StoryRepository.getInstance().getStoryById(shareHash);
        }
        setupHeader(contentView);

        // Invites wait for the promo bitmap so it can be attached. loadShareTargets then runs from
        // onPostExecute, whether or not the download succeeded.
        if( TYPE_INVITE.equalsIgnoreCase(shareType)){
            if(promoTask == null || promoTask.getStatus() != AsyncTask.Status.RUNNING) {
                promoTask = new PromoImageTask();
                promoTask.executeOnExecutor(RequestExecutor.downloadPool);
            }
        }
        else{
            loadShareTargets();
        }
    }

    /**
     * Tests the same package substrings that buildShareIntents handles, plus "twitter" and
     * "clipboard", so those apps are reached only through their fixed rows.
     */
    private boolean isFilteredTarget(ResolveInfo info) {

        return info.activityInfo.packageName.toLowerCase().contains(("whatsapp"))
                || info.activityInfo.packageName.toLowerCase().contains(("com.facebook.katana"))
                || info.activityInfo.packageName.toLowerCase().contains(("com.facebook.lite"))
                || info.activityInfo.packageName.toLowerCase().contains(("twitter"))
                || info.activityInfo.packageName.toLowerCase().contains(("email"))
                || info.activityInfo.packageName.toLowerCase().contains(("com.microsoft.office.outlook"))
                || info.activityInfo.packageName.toLowerCase().contains(("com.google.android.gm"))
                || info.activityInfo.packageName.toLowerCase().contains("clipboard");
    }

    public String buildTopicLink(FeedSource source) {

        String domain = "https://brightfeed.example/";
        String topicLink = domain ;
        // Returns "\n\nmore on " plus the source name, a newline, the topic page address built
        // from the edition and source id ending in ".html", and a final newline. The source must
        // be non-null.
        topicLink += "topic/" + SettingsModel.getInstance().getSettings().getEdition() + "/" + source.getId() + ".html";
        String sourceText = "\n\nmore on " + source.getName() ;
        sourceText += "\n"+topicLink+"\n";
        return sourceText;
    }

    @Override
    public void onItems(int loc, List<ShareItem> items) {
        ShareItem item = items.get(loc);
        if(item.getKey().equalsIgnoreCase(TOSS)) {
            if(NetworkStatus.getInstance(getContext()).isConnected()) {
                // TOSS needs a network connection plus a logged-in user with a non-empty id;
                // otherwise the sign-in screen opens instead. When offline, only a toast is shown.
                if (AppPreferences.getInstance().getBooleanFlag(ApiUrls.loggedIn) && SessionManager.getInstance().getUser().getUserId() != null && !SessionManager.getInstance().getUser().getUserId().isEmpty()) {
                    startActivity(item.getIntent());
                } else {
                    SigninActivity.start(getActivity());
                }
            }
            else{
                ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(),  R.string.dialog_title_offline));
            }
        }
        else{
            if(getActivity() != null) {
                // Any exception from starting the target is caught, so the sheet still dismisses
                // and the share is still logged.
                try {
                    startActivity(item.getIntent());
                }
                catch (Exception e){}
            }
        }
        dismiss();
        // The hash is preferred as the logged id, with topicId used only when the hash is blank.
        // When both are blank, nothing is logged.
        if( StringUtils.isNotBlank(shareHash)){
            Analytics.getInstance().logEvent(AnalyticsEvents.buildShareParams(item.getLabel().toString(), shareHash, viewName, sharedFrom));
        }
        else if( StringUtils.isNotBlank(topicId)){
            Analytics.getInstance().logEvent(AnalyticsEvents.buildShareParams(item.getLabel().toString(), topicId, viewName, sharedFrom));
        }
    }

    /**
     * Removes the "| via" marker from the content, then appends the optional app message, the
     * topic link (only with a source and topic sharing on), and the optional download text, in
     * that order. For example, content "Story url" with a message set and the other flags off
     * gives "Story url\n\n" followed by the message. The content must be non-null.
     */
    private String buildMessageBody(String content, FeedSource source) {

        String text = content;
        if(text.contains("| via Brightfeed")){
            text = text.replace("| via Brightfeed", "");
        }
        String shareText = text ;
        if(StringUtils.isNotBlank(AppPreferences.getInstance().getShareAppMessage())){
            shareText+= "\n\n";
            shareText+= AppPreferences.getInstance().getShareAppMessage();
        }


        if(source != null && AppPreferences.getInstance().isShareTopic()){

            shareText += buildTopicLink(source);
        }

        if(AppPreferences.getInstance().isShareAppGetLink()){
            shareText += getAppDownloadText();
        }


        return shareText;
    }

    /**
     * No trimming is done: a blank subject still leaves the leading space.
     */
    public String joinWithSpace(String subject, String text) {
        return subject + " " + text;
    }

    /**
     * Blank parts are skipped. For example, title "A", aboutTitle "B" and surl "u" give
     * "\n\nA\n\nB \nu", while two blank parts give just "u".
     */
    public String buildShareText( String title, String aboutTitle, String surl) {

        String concated = "";
        if(StringUtils.isNotBlank(title)) {

            concated = "\n\n"+title+"\n";
        }
        if(StringUtils.isNotBlank(aboutTitle)) {
            concated += "\n"+aboutTitle+" \n";
        }

        concated += surl;
        return concated;
    }



    /**
     * Downloads the region- and edition-specific promo image off the main thread, then continues
     * building the sheet on the main thread.
     */
    public class PromoImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Settings settings = SettingsModel.getInstance().getSettings();
            try {
                // load the promo image for the current week
                int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                // submit().get() blocks this background thread until Glide finishes. Any failure
                // leaves promoBitmap null and is only printed.
                promoBitmap = GlideApi.with(getContext()).asBitmap().
                        load(Uri.parse("https://apps.brightfeed.example/dynamicdata/app_promo_" + settings.getRegion()+"_"+settings.getEdition()+".png")).signature(
                        new PromoKey(week)
                ).submit().get();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            loadShareTargets();
        }
    }

}
