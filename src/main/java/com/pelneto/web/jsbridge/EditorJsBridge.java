/*
 * Connects the story editor page and its host in both directions. Calls from the page arrive on
 * the annotated methods, and each one passes its arguments unchanged to the EditorListener fixed
 * at construction. The language picker call is the one exception: it first parses a JSON payload
 * into arrays. The static helpers work the other way. Each one builds a small JSON object and
 * gives it, with an action name, to send, which runs appInterface.appToJs in the page. The
 * listener is the only state the two directions share.
 */
package com.pelneto.web.jsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelneto.data.JarItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge between the story editor page (assets/templates/editor.html) and ArticleEditFragment.
 * The page calls the @JavascriptInterface methods; the static methods send the app's requests to
 * the page as appInterface.appToJs(action, data).
 */
public class EditorJsBridge {

    /** What the editor page reports to its host. */
    public interface EditorListener {
        void onArticleContentsLoaded();

        void onFinishEditing(String contents, String summary, String license);

        void onPublishArticle(String contents, String summary, String license, boolean isViewSource,
                              int viewSourceLength, String editableArticle, boolean editable);

        void onShowArticleImageInsertUI();

        void onShowArticleLanguageSelectionUI(String[] loc, String[] lang, int current);

        void onShowArticleLinkInsertUI();

        void onUpdateArticleContents(String contents, String summary, String license);

        void onJSLoaded();

        void onHideKeyboard();
    }

    /**
     * Set once and never null-checked, so a null listener makes every call from the page throw.
     */
    private final EditorListener listener;

    public EditorJsBridge(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * WebView calls annotated methods on its own background thread, not the main thread, so
     * listener implementations must move any view work to the UI thread; the data argument is
     * ignored here.
     */
    @JavascriptInterface
    public void pageLoaded(String data) {
        listener.onJSLoaded();
    }

    @JavascriptInterface
    public void hideKeyboard() {
        listener.onHideKeyboard();
    }

    @JavascriptInterface
    public void onArticleContentsLoaded() {
        listener.onArticleContentsLoaded();
    }

    @JavascriptInterface
    public void onFinishEditing(String contents, String summary, String license) {
        listener.onFinishEditing(contents, summary, license);
    }

    @JavascriptInterface
    public void onUpdateArticleContents(String contents, String summary, String license) {
        listener.onUpdateArticleContents(contents, summary, license);
    }

    @JavascriptInterface
    public void onPublishArticle(String contents, String summary, String license, boolean isViewSource,
                                 int viewSourceLength, String editableArticle, boolean editable) {
        listener.onPublishArticle(contents, summary, license, isViewSource, viewSourceLength, editableArticle, editable);
    }

    @JavascriptInterface
    public void onShowArticleImageInsertUI() {
        listener.onShowArticleImageInsertUI();
    }

    @JavascriptInterface
    public void onShowArticleLinkInsertUI() {
        listener.onShowArticleLinkInsertUI();
    }

    /** The page sends {loc:[name], lang:[code], current:index}. */
    @JavascriptInterface
    public void onShowArticleLanguageSelectionUI(String json) {
        // Missing "loc" or "lang" arrays reach the listener as null and a missing "current" as -1;
        // unparsable JSON is only logged and the listener is not called at all.
        try {
            JSONObject data = new JSONObject(json);
            listener.onShowArticleLanguageSelectionUI(toArray(data.optJSONArray("loc")),
                    toArray(data.optJSONArray("lang")), data.optInt("current", -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null array so callers can tell absent from empty; each element goes
     * through optString, so an entry that isn't a string is passed on as its string form rather
     * than failing the whole conversion.
     */
    private static String[] toArray(JSONArray array) {
        if (array == null) return null;
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.optString(i);
        return values;
    }

    /**
     * A null WebView makes every request a silent no-op. The action is passed through
     * JSONObject.quote so it lands as a JavaScript string literal, and null data becomes an empty
     * object. For example, requestFinish produces appInterface.appToJs("requestFinish", {}). The
     * result callback is null, so any value the page returns is dropped. evaluateJavascript has to
     * be called on the UI thread.
     */
    private static void send(WebView webView, String action, JSONObject data) {
        if (webView == null) return;
        webView.evaluateJavascript("appInterface.appToJs(" + JSONObject.quote(action) + ", "
                + (data != null ? data.toString() : "{}") + ")", null);
    }

    public static void requestFinish(WebView webView) {
        send(webView, "requestFinish", null);
    }

    public static void requestArticlePublish(WebView webView, boolean editable) {
        // The try is there because JSONObject.put declares JSONException; on failure nothing is
        // sent.
        try {
            send(webView, "requestArticlePublish", new JSONObject().put("editable", editable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setArticleLanguageToEditor(String language, WebView webView) {
        try {
            send(webView, "setArticleLanguage", new JSONObject().put("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertArticleLink(String name, String url, WebView webView) {
        try {
            send(webView, "insertArticleLink", new JSONObject().put("name", name).put("url", url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertArticleImage(String url, int width, int height, WebView webView) {
        try {
            send(webView, "insertArticleImage", new JSONObject().put("url", url).put("width", width).put("height", height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored content JSON (cJ, the editor's license argument) and title of the article,
     * and its language.
     */
    public static void setArticleContentsToEditor(JarItem article, WebView webView) {
        if (article == null) return;
        try {
            // The article's license value goes out as the page's contents, and a null license or
            // title is sent as an empty string, so the page always receives both keys.
            JSONObject data = new JSONObject().put("contents", article.getLicense() != null ? article.getLicense() : "")
                    .put("title", article.getTitle() != null ? article.getTitle() : "");
            send(webView, "setArticleContents", data);
            // Language goes as a second, separate message after the contents, and only when the
            // article has one; otherwise the page keeps whatever language it had.
            if (article.getLanguage() != null)
                setArticleLanguageToEditor(article.getLanguage().getCode(), webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
