/*
 * Hosts the article editor in a pooled PelnetoWeb and relays between its JavaScript bridge and the
 * surrounding activity, which is expected to implement EditorHost. onViewCreated binds views, then
 * initWebEditor captures the host and article, registers an EditorJsBridge and decides
 * editorEnabled; when that flag is false, a support message replaces the web view and the editor
 * callbacks return early. The page reports back through the EditorListener callbacks, which either
 * update the shared JarItem and hand it to the host, or open dialogs whose results go back into
 * the page through EditorJsBridge static calls on the UI thread. All of these share the activity,
 * webView, host and article fields set during view creation.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.JarItem;
import com.pelneto.data.MediaInfo;
import com.pelneto.data.Settings;
import com.pelneto.listeners.DialogListener;
import com.pelneto.listeners.NavigationListener;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.web.PelnetoWeb;
import com.pelneto.web.WebViewPool;
import com.pelneto.web.jsbridge.EditorJsBridge;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class ArticleEditFragment extends Fragment implements EditorJsBridge.EditorListener, NavigationListener {
    /**
     * Set from getActivity() in initWebEditor; used to post bridge calls and dialogs onto the UI
     * thread.
     */
    private Activity activity;
    private PelnetoWeb webView;
    private EditorJsBridge jsBridge;
    private FrameLayout progressContainer;
    private JarItem article;
    /**
     * host and article are assigned only when the activity implements EditorHost; the save, update
     * and publish callbacks rely on both being set.
     */
    private EditorHost host;
    /**
     * Becomes true on the first onArticleContentsLoaded and is not reset anywhere in this class;
     * read through isContentsLoaded.
     */
    private boolean contentsLoaded;
    /**
     * Set inside loadEditorPage's UI-thread runnable once a load has been issued; onRetry uses it
     * to choose between clearing the listener and loading again.
     */
    private boolean pendingLoad;
    private FrameLayout supportMsgWrapper;
    private CustomTextView supportMsg;
    /**
     * Decided once in initWebEditor from AppUtils.isLollipopMr1OrLater; when false, most editor
     * callbacks and request methods return immediately and the support message is shown instead.
     */
    private boolean editorEnabled;

    /**
     * A no-op click listener makes the progress overlay clickable, so it consumes taps while
     * visible and keeps them from reaching the editor beneath it.
     */
    private void bindProgressClick() {
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Reads the bundled editor template line by line and joins the lines with no separator, so the
     * returned HTML has no line breaks; returns null when the fragment is not attached or when any
     * read fails.
     */
    private String readEditorTemplate() {
        if (isAdded()) {
            try {
                InputStream inputStream = getActivity().getAssets().open("templates/editor.html");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String mLine = reader.readLine();
                while (mLine != null) {
                    sb.append(mLine);
                    mLine = reader.readLine();
                }
                return sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Query parameters come from the current Settings: langEdition from the country code and
     * nightMode from isFullScreen, e.g. country code IN with full screen on gives
     * platform=android&langEdition=IN&nightMode=true.
     */
    private String buildEditorUrl() {
        Settings settings = SettingsModel.getInstance().getSettings();
        String langEdition = "&langEdition=" + settings.getCountryCode();
        String darkMode = "&nightMode=" + settings.isFullScreen();
        return "file://android_assets/templates/editor.html?platform=android" +
                langEdition + darkMode;
    }

    /**
     * Must run after bindViews because it uses webView; it also fixes editorEnabled, which
     * onViewCreated checks immediately afterwards.
     */
    private void initWebEditor() {
        activity = getActivity();
        if (activity != null && activity instanceof EditorHost) {
            host = (EditorHost) activity;
            article = host.getArticle();
        }
        webView.setWebListener(this);
        jsBridge = new EditorJsBridge(this);
        // The bridge is registered under ApiUrls.appTag and removed under the same name in onDestroyView, so
        // both places must use the same tag.
        webView.getInternalWebview().addJavascriptInterface(jsBridge, ApiUrls.appTag);
        editorEnabled = AppUtils.isLollipopMr1OrLater();
    }

    /**
     * Blanks the web view with about:blank; onViewCreated calls it when the editor is enabled, and
     * it does nothing if the fragment is detached or views are not bound.
     */
    private void clearWebPage() {
        if (isAdded() && webView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("about:blank");
                }
            });
        }
    }

    /**
     * Only onRetry calls this in this class. The URL and template are built on the calling thread,
     * then the load is issued on the UI thread and pendingLoad is marked, so a later onRetry
     * clears the listener instead of loading again.
     */
    private void loadEditorPage() {
        if (isAdded() && webView != null) {
            final String url = buildEditorUrl();
            final String html = readEditorTemplate();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pendingLoad = true;
                    webView.loadData(url, html, "text/html");
                }
            });
        }
    }

    /**
     * Picks the dark summary color when isFullScreen is set and the light one otherwise; returns
     * without change when no Settings are available.
     */
    private void applySupportMsgColor() {
        Settings settings = SettingsModel.getInstance().getSettings();
        if (settings == null) return;

        int colorId = settings.isFullScreen() ? R.color.list_summary_dark : R.color.list_summary_light;
        supportMsg.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * Hides both the editor and the progress overlay so only the support message remains; used
     * when editorEnabled is false.
     */
    private void showSupportMessage() {
        webView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        supportMsgWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early when views have not been bound yet.
     */
    private void setWebVisible(boolean visible) {
        if (webView == null) return;

        if (visible) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isContentsLoaded() {
        return contentsLoaded;
    }

    /**
     * Called through the bridge once the page has the article; marks contentsLoaded, shows the web
     * view and notifies the host.
     */
    @Override
    public void onArticleContentsLoaded() {
        if (!editorEnabled) return;

        contentsLoaded = true;
        setWebVisible(true);
        host.onArticleLoaded();
    }

    /**
     * Posts the finish request to the page on the UI thread, since WebView methods must be called
     * there.
     */
    public void requestEditorFinish() {
        if (!editorEnabled) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditorJsBridge.requestFinish(webView.getInternalWebview());
            }
        });
    }

    /**
     * Unlike the other public methods, this neither checks editorEnabled nor posts to the UI
     * thread, so callers must already be on it.
     */
    public void setProgressVisibility(int visibility) {
        progressContainer.setVisibility(visibility);
    }

    /**
     * Passes editable through to the page's publish request, posted on the UI thread.
     */
    public void requestPublish(final boolean editable) {
        if (!editorEnabled) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditorJsBridge.requestArticlePublish(webView.getInternalWebview(), editable);
            }
        });
    }

    /**
     * Copies the summary and license into the shared article and saves it through the host.
     */
    @Override
    public void onFinishEditing(String contents, String summary, String license) {
        if (!editorEnabled) return;

        article.setDescription(summary);
        article.setLicense(license);
        host.saveArticle(article);
    }

    /**
     * Checks a publish request in order and stops at the first failure, dismissing the host's busy
     * state and showing a toast on the UI thread: blank title, then isViewSource, then fewer than
     * 10 words in editableArticle, then more than 30 words in the trimmed summary. Only when all
     * checks pass is the trimmed summary saved and publish requested.
     */
    @Override
    public void onPublishArticle(String contents, final String summary, String license, boolean isViewSource, int viewSourceLength, String editableArticle, boolean editable) {
        if (!editorEnabled) return;

        // summary must be non-null; trimming means a title of only spaces counts as blank.
        String summaryTrimmed = summary.trim();
        if (summaryTrimmed.length() == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.dismissBusy();
                    ToastUtils.showSimpleToast(getContext(), "Title is Blank!");
                }
            });
            return;
        }
        if (isViewSource) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.dismissBusy();
                    ToastUtils.showSimpleToast(getContext(), "Content is Blank!");
                }
            });
            return;
        }
        int wordCount = StringUtils.countWords(editableArticle);
        if (wordCount < 10) {
            // Reports the shortfall, e.g. 7 words gives "Please write at least 3 more words".
            final String message = "Please write at least " + (10 - wordCount) + " more words";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.dismissBusy();
                    ToastUtils.showSimpleToast(getContext(), message);
                }
            });
        } else if (StringUtils.countWords(summaryTrimmed) > 30) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.dismissBusy();
                    ToastUtils.showSimpleToast(getContext(), "Maximum title word count reached");
                }
            });
        } else {
            article.setDescription(summaryTrimmed);
            article.setLicense(license);
            host.saveArticleWithPublish(article, editable);
        }
    }

    @Override
    public void onShowArticleImageInsertUI() {
        if (!editorEnabled) return;

        host.showImageInsertUi();
    }

    /**
     * loc and lang must be parallel arrays with current a valid index into them, otherwise
     * buildLanguageOptions returns null; the method continues only when ListUtils.isEmpty reports
     * the result non-empty.
     */
    @Override
    public void onShowArticleLanguageSelectionUI(final String[] loc, final String[] lang, int current) {
        if (!editorEnabled) return;

        List<MediaInfo> infos = buildLanguageOptions(loc, lang, current);
        if (ListUtils.isEmpty(infos)) return;

        DialogListener listener = new DialogListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // position indexes lang directly, which lines up with the list because
                // buildLanguageOptions adds one entry per array index in order.
                final String locale = lang[position];
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EditorJsBridge.setArticleLanguageToEditor(locale, webView.getInternalWebview());
                    }
                });
                // After the locale is sent to the page, the system keyboard picker is opened; this
                // step is skipped if the input method service is unavailable.
                InputMethodManager manager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) manager.showInputMethodPicker();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {

            }

            @Override
            public void onNeutralClick(Dialog dialog) {

            }

            @Override
            public void onDismiss(Dialog dialog) {

            }

            @Override
            public void onPositiveClick(Dialog dialog) {
            }
        };
        final CustomAlertDialog alert = new CustomAlertDialog(getActivity(), null);
        alert.setStyle(CustomAlertDialog.AlertStyle.LIST);
        alert.setItems(infos);
        alert.setListener(listener);
        // The positive button carries the localized cancel label, and onPositiveClick above does
        // nothing with it.
        alert.setPositiveText(ResourceUtils.getLocalizedString(getContext(), R.string.text_cancel));
        alert.setTitle("Choose a Language");
        // Shown on the UI thread and skipped if the activity has been destroyed by then, since a
        // dialog cannot be shown on a destroyed activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) return;

                alert.show();
            }
        });
    }

    @Override
    public void onShowArticleLinkInsertUI() {
        if (!editorEnabled) return;

        // Builds the insert-link dialog from dialog_article_insert_link with separate name and URL
        // fields.
        View customLayout = activity.getLayoutInflater()
                .inflate(R.layout.dialog_article_insert_link, null);
        final EditText articleNameInput = (EditText) customLayout
                .findViewById(R.id.link_name_input);
        final EditText articleLinkInput = (EditText) customLayout
                .findViewById(R.id.link_url_input);

        // A theme id of 0 makes the builder use the activity's default alert dialog theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                0);
        builder.setView(customLayout);
        builder.setCancelable(true);
        builder.setPositiveButton("Insert", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                final String articleName = articleNameInput.getText().toString().trim();
                final String articleLink = articleLinkInput.getText().toString().trim();
                // Both fields are trimmed first, so whitespace-only input counts as blank. A
                // rejected entry only shows a toast; the standard AlertDialog button still closes
                // the dialog once this listener returns.
                if (TextUtils.isEmpty(articleName) || TextUtils.isEmpty(articleLink)) {
                    ToastUtils.showSimpleToast(getContext(), "Name/URL cannot be blank!");
                    return;
                }
                if (!(articleLink.toLowerCase().startsWith("http://") || articleLink
                        .toLowerCase().startsWith("https://"))) {
                    ToastUtils.showSimpleToast(getContext(), "Only http(s) links are allowed!");
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        EditorJsBridge.insertArticleLink(articleName, articleLink,
                                webView.getInternalWebview());
                    }
                });

            }
        });
        builder.setNegativeButton("Cancel", null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) return;
                builder.create().show();
            }
        });
    }

    /**
     * Same copy as onFinishEditing, but routed to host.updateArticle instead of saveArticle.
     */
    @Override
    public void onUpdateArticleContents(String contents, String summary, String license) {
        if (!editorEnabled) return;

        article.setDescription(summary);
        article.setLicense(license);
        host.updateArticle(article);
    }

    /**
     * Detaches the bridge and returns the view from getWebView to WebViewPool before the
     * superclass tears the view down.
     */
    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.getInternalWebview().removeJavascriptInterface(ApiUrls.appTag);
            WebView wView = webView.getWebView();
            WebViewPool.getInstance().recycle(wView);
        }
        super.onDestroyView();
    }

    /**
     * Once the page's script is ready, pushes the article into the editor and hides the progress
     * overlay, both on the UI thread.
     */
    @Override
    public void onJSLoaded() {
        if (!editorEnabled) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditorJsBridge.setArticleContentsToEditor(article, webView.getInternalWebview());
                progressContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

    }

    /**
     * The first retry loads the editor page; once a load has been issued, later retries only clear
     * the web view's listener.
     */
    @Override
    public void onRetry() {
        if (pendingLoad) {
            webView.clearListener();
        } else {
            loadEditorPage();
        }
    }

    @Override
    public void onHideKeyboard() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up the views used by the rest of the class; must run before initWebEditor and
     * applySupportMsgColor.
     */
    public void bindViews(View rootView) {
        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_root);
        webView = (PelnetoWeb) rootView.findViewById(R.id.basic_webview);
        progressContainer = (FrameLayout) rootView.findViewById(R.id.progress_container);
        supportMsgWrapper = (FrameLayout) rootView.findViewById(R.id.jrn_support_msg_wrapper);
        supportMsg = (CustomTextView) rootView.findViewById(R.id.jrn_support_msg);
    }

    /**
     * Contract for the hosting activity: supplies the article to edit and receives saves, updates,
     * publish requests, busy-state dismissal, image-insert requests and the loaded notification.
     */
    public interface EditorHost {


        void showImageInsertUi();

        JarItem getArticle();

        void saveArticleWithPublish(JarItem article, boolean editable);

        void dismissBusy();

        void updateArticle(JarItem article);

        void saveArticle(JarItem article);

        void onArticleLoaded();
    }

    /**
     * Sends an image URL with its x and y values to the page on the UI thread; returns when called
     * before activity and webView have been set.
     */
    public void insertArticleImage(final String imageURL, final int x, final int y) {
        if (!editorEnabled) return;

        if (activity == null || webView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                EditorJsBridge.insertArticleImage(imageURL, x, y, webView.getInternalWebview());
            }
        });

    }


    /**
     * Turns parallel locale and key arrays into list entries, storing the locale as the URL and
     * the key as type and caption. Returns null for empty arrays, unequal lengths or an index
     * outside keys. Each entry whose key equals keys[index] ignoring case is marked visible, so
     * with keys {en, hi, EN} and index 0, entries 0 and 2 are both marked.
     */
    private List<MediaInfo> buildLanguageOptions(String[] locales, String[] keys, int index) {
        if (ListUtils.isEmpty(locales) || ListUtils.isEmpty(keys))
            return null;
        if (locales.length != keys.length || index < 0 || index >= keys.length)
            return null;

        List<MediaInfo> mediaInfos = new LinkedList<>();
        MediaInfo mediaInfo;
        for (int i = 0; i < locales.length; i++) {
            mediaInfo = new MediaInfo();
            mediaInfo.setUrl(locales[i]);
            mediaInfo.setType(keys[i]);
            mediaInfo.setCaption(keys[i]);
            mediaInfo.setEnabled(true);
            if (keys[index].equalsIgnoreCase(keys[i])) {
                mediaInfo.setVisible(true);
            }
            mediaInfos.add(mediaInfo);
        }
        return mediaInfos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_story, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initWebEditor();
        applySupportMsgColor();
        if (editorEnabled) {
            bindProgressClick();
            clearWebPage();
        } else {
            showSupportMessage();
        }
    }
}
