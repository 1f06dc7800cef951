/*
 * Turns a JSON document whose "ops" array holds insert operations into HTML, and records the plain
 * text, image URLs and link pairs met along the way. convert walks the ops in order. Text inserts
 * build up a pending paragraph, and each newline closes it: the newline op's attributes are
 * applied to the whole paragraph, which is wrapped in <p> unless it became a blockquote or header,
 * and then appended to the output. Embed inserts first flush any pending paragraph and are
 * rendered by formatImage. The output mode decides how blockquotes are tagged and whether embeds
 * reach the HTML; fromJson relies on the getters after convert.
 */
package com.pelneto.data;

import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Converts a rich-text "ops" document into HTML (basic or full) and collects its plain text, images and links.
public class ArticleBody
{
    private static final Character NEWLINE = '\n';
    private static final Character CARRIAGE_RETURN = '\r';
    /**
     * Empty alt attribute placed right after src in every img tag that formatImage builds.
     */
    private static final String ATTR_NO_IMAGE = String.format(" %s=\"%s\"", "alt", "");

    public enum OutputMode
    {
        BASIC_HTML(1),
        FULL_HTML(2);

        OutputMode(int id)
        {
        }
    }

    /**
     * Unboxes the newline Character to its int code so convert can compare each char against it.
     */
    private static final int NEWLINE_CODE = ArticleBody.NEWLINE;

    private OutputMode outputMode;
    private String text;
    /**
     * Escaped image URLs in the order met; created on first add, so null until an image is seen,
     * and never cleared between convert calls on the same instance.
     */
    private List<String> images;
    /**
     * Each entry is a two-element array of link text and escaped href; lazily created like images
     * and likewise kept across convert calls.
     */
    private List<String[]> links;

    /**
     * Returns null for blank input or when parsing throws (the stack trace is printed), which
     * makes convert return null.
     */
    private JSONObject parseJson(String json)
    {
        if (StringUtils.isBlank(json)) return null;

        JSONObject root = null;

        try
        {
            root = new JSONObject(json);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return root;
    }

    private String wrapParagraph(String s)
    {
        if (s == null) return s;

        return String.format("<p%s>", "") + s + "</p>";
    }

    /**
     * Null when no image has been recorded; the URLs are HTML-escaped, as formatImage stores them.
     */
    public List<String> getImages()
    {
        return images;
    }

    /**
     * Set only when convert gets past parsing: the escaped text of every string insert joined with
     * its newlines kept, embeds adding nothing. When convert returns null early, the earlier
     * value, or null, stays.
     */
    public String getText()
    {
        return text;
    }

    public ArticleBody(OutputMode outputMode)
    {
        this.outputMode = outputMode;
    }

    /**
     * Blank name or url is ignored and reported as false.
     */
    private boolean addLink(String name, String url)
    {
        if ((StringUtils.isBlank(name)) || (StringUtils.isBlank(url))) return false;

        if (links == null)
        {
            links = new ArrayList<>();
        }

        String[] pair = new String[] { name, url };
        links.add(pair);
        return true;
    }

    private boolean addImage(String path)
    {
        if (StringUtils.isBlank(path)) return false;

        if (images == null)
        {
            images = new ArrayList<>();
        }

        images.add(path);
        return true;
    }

    private String lineBreakTag()
    {
        return String.format("<br%s>", "");
    }

    /**
     * Drops every char whose code is at or below a space (spaces, tabs, newlines, control chars)
     * before a case-insensitive prefix check, so " Java\tScript:x" compacts to "javascript:x" and
     * is caught.
     */
    private boolean isScriptUrl(String url)
    {
        StringBuilder compact = new StringBuilder();
        for (char c : url.toCharArray())
        {
            if (c > ' ') compact.append(c);
        }
        return compact.toString().toLowerCase(Locale.ROOT).startsWith("javascript:");
    }

    private JSONArray getOps(JSONObject root)
    {
        if (root == null) return null;
        return root.optJSONArray("ops");
    }

    /**
     * Uses the same blockquote and header tests as applyInlineFormats, so it is true exactly when
     * that method wraps content in a block tag; convert then skips the <p> wrapper. A header of 7
     * or a string "2" counts as neither.
     */
    private boolean isBlockAttribute(JSONObject attrs)
    {
        if (attrs == null) return false;

        Object value = attrs.opt("blockquote");
        if ((value != null) && (value instanceof Boolean) && ((Boolean)value))
        {
            return true;
        }

        value = attrs.opt("header");
        if ((value != null) && (value instanceof Integer) &&
                (((int)value) >= 1) && (((int)value) <= 6))
        {
            return true;
        }

        return false;
    }

    /**
     * Each matched attribute wraps everything built so far, so later checks end up outermost: for
     * bold plus italic on "x" the result is "<b><i>x</i></b>", and the full order from outside in
     * is header, blockquote, a, b, i, u, s, sub, sup, color span. The content is not escaped here;
     * callers pass already escaped text.
     */
    private String applyInlineFormats(JSONObject attrs, String content)
    {
        Object value;
        StringBuilder builder = new StringBuilder();
        builder.append(content);

        if (attrs == null) return builder.toString();

        // Check color attribute.
        value = attrs.opt("color");
        if ((value != null) && (value instanceof String))
        {
            String color = StringUtils.escapeHtml((String)value);
            // The escaped color goes into a style attribute as "color:" followed by the value.
            String temp = String.format("<span%s>", "" + String.format(" %s=\"%s:%s\"", "style", "color", color));
            builder
                .insert(0, temp)
                .append("</span>");
        }

        // Check superscript attribute.
        value = attrs.opt("superscript");
        if ((value != null) && (value instanceof Boolean) && ((Boolean)value))
        {
            builder.insert(0, String.format("<sup%s>", ""))
                   .append("</sup>");
        }

        // Check subscript attribute.
        value = attrs.opt("subscript");
        if ((value != null) && (value instanceof Boolean) && ((Boolean)value))
        {
            builder.insert(0, String.format("<sub%s>", ""))
                   .append("</sub>");
        }

        // Check strikethrough attribute.
        value = attrs.opt("strikethrough");
        if ((value != null) && (value instanceof Boolean) && ((Boolean)value))
        {
            builder.insert(0, String.format("<s%s>", ""))
                   .append("</s>");
        }

        // Check underline attribute.
        value = attrs.opt("underline");
        if ((value != null) && (value instanceof Boolean) && ((Boolean)value))
        {
            builder.insert(0, String.format("<u%s>", ""))
                   .append("</u>");
        }

        // Check italics attribute.
        value = attrs.opt("italic");
        if ((value != null) && (value instanceof Boolean) && ((Boolean)value))
        {
            builder.insert(0, String.format("<i%s>", ""))
                   .append("</i>");
        }

        // Check bold attribute.
        value = attrs.opt("bold");
        if ((value != null) && (value instanceof Boolean) && ((Boolean)value))
        {
            builder.insert(0, String.format("<b%s>", ""))
                   .append("</b>");
        }

        // Check link attribute.
        value = attrs.opt("link");
        if ((value != null) && (value instanceof String))
        {
            String url = StringUtils.escapeHtml((String)value);
            // The blank test uses the escaped URL and the script test the raw value; a rejected
            // link leaves the content as plain formatted text and is not recorded.
            if (StringUtils.isNotBlank(url) && !isScriptUrl((String)value))
            {
                String temp = String.format("<a%s>",
                        "" + String.format(" %s=\"%s\"", "href", url) +
                        String.format(" %s=\"%s\"", "target", "_blank"));

                builder.insert(0, temp)
                       .append("</a>");
                // Records the content before any wrapping as the link name; when convert applies a
                // newline's attributes, this content is the pending paragraph's HTML.
                addLink(content, url);
            }
        }

        // Check blockquote attribute.
        value = attrs.opt("blockquote");
        if ((value != null) && (value instanceof Boolean) && ((Boolean)value))
        {
            String tag1, tag2;

            // In basic mode a blockquote becomes a plain paragraph; isBlockAttribute still reports
            // it as a block, so convert does not add a second <p>.
            if (OutputMode.BASIC_HTML.equals(outputMode))
            {
                tag1 = String.format("<p%s>", "");
                tag2 = "</p>";
            }
            else
            {
                tag1 = String.format("<blockquote%s>", "");
                tag2 = "</blockquote>";
            }

            builder.insert(0, tag1)
                   .append(tag2);
        }

        // Check header attribute.
        value = attrs.opt("header");
        if ((value != null) && (value instanceof Integer) &&
                (((int)value) >= 1) && (((int)value <= 6)))
        {
            // Level n gives a matching pair of tags, e.g. header 2 wraps the content as
            // <h2>…</h2>.
            String tag1 = String.format("<h%s%s>",
                    "" + ((Integer) value),
                    "");
            String tag2 = String.format("</h%s>", ((Integer)value));

            builder.insert(0, tag1).append(tag2);
        }


        return builder.toString();
    }

    /**
     * Returns s1 unchanged when either part is null; otherwise s1 followed by s2 with its own
     * attributes, so formatting covers only that run.
     */
    private String appendFormatted(JSONObject attrs, String s1, String s2)
    {
        if ((s1 == null) || (s2 == null)) return s1;

        StringBuilder builder = new StringBuilder();
        builder.append(s1);

        if (attrs == null) builder.append(s2);
        else builder.append(applyInlineFormats(attrs, s2));

        return builder.toString();
    }

    /**
     * Reads only the "image" key of the embed. A non-blank string URL gives an img tag, with
     * data-width and data-height when those attributes are Integers and a caption span from "iC",
     * and records the URL. A nested object gives a line break, and anything else gives an empty
     * string. Null is returned only when obj is null.
     */
    private String formatImage(JSONObject attrs, JSONObject obj)
    {
        Object value;

        if (obj == null) return null;

        StringBuilder result = new StringBuilder();
        value = obj.opt("image");

        if (value != null)
        {
            if (value instanceof String)
            {
                String url = StringUtils.escapeHtml((String)value);
                if (StringUtils.isNotBlank(url))
                {
                    String temp = String.format(" %s=\"%s\"", "src", url) + ATTR_NO_IMAGE;
                    String iC = "";
                    if (attrs != null)
                    {
                        value = attrs.opt("originalImageWidth");
                        temp += ((value != null) && (value instanceof Integer)) ?
                                String.format(" %s=\"%s\"", "data-width", value) :
                                "";
                        value = attrs.opt("originalImageHeight");
                        temp += ((value != null) && (value instanceof Integer)) ?
                                String.format(" %s=\"%s\"", "data-height", value) :
                                "";
                        value = attrs.opt("iC");
                        if ((value != null) && (value instanceof String))
                        {
                            iC = StringUtils.escapeHtml((String)value);
                        }
                    }

                    temp = String.format("<img%s>", temp);
                    result.append(temp);

                    if (StringUtils.isNotBlank(iC))
                    {
                        temp = String.format("<span%s>", "");
                        result.append(temp)
                                .append(iC)
                                .append("</span>");
                    }

                    // The escaped URL is what getImages later returns.
                    addImage(url);
                }
            }
            else if (value instanceof JSONObject)
            {
                return lineBreakTag();
            }
        }

        return result.toString();
    }

    /**
     * Appends the rendered embed to s1; convert passes the already flushed paragraph here, so s1
     * is usually empty or blank.
     */
    private String appendEmbed(JSONObject attrs, String s1, JSONObject obj)
    {
        if ((s1 == null) || (obj == null)) return s1;

        StringBuilder builder = new StringBuilder();
        builder.append(s1);
        String temp = formatImage(attrs, obj);
        if (temp != null) builder.append(temp);

        return builder.toString();
    }

    private void onConverting(String json)
    {

    }

    /**
     * Returns null when the input is blank, not valid JSON or has no "ops" array; otherwise
     * returns the HTML, which may be empty. Ops that are not objects or have no "insert" are
     * skipped.
     */
    public String convert(String json)
    {
        onConverting(json);

        JSONArray arr = getOps(parseJson(json));
        if (arr == null) return null;

        StringBuilder fullHtmlBuilder = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        String paragraph = "";
        String s;

        int count = arr.length();
        for (int i = 0; i < count; i++)
        {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;

            Object value = obj.opt("insert");
            if (value == null) continue;

            JSONObject attributes = obj.optJSONObject("attributes");

            if (value instanceof String)
            {
                // Start formatting (if any formatting specified) and then append to paragraph.
                s = StringUtils.escapeHtml((String)value);

                // Also append to the plain text.
                builder.append(s);

                // A run without newlines is formatted with its own attributes and added to the
                // pending paragraph.
                if (!StringUtils.containsText(s, NEWLINE + ""))
                {
                    paragraph = appendFormatted(attributes, paragraph, s);
                }
                else
                {
                    // Here characters go in raw and the op's attributes are applied to the whole
                    // pending paragraph at each newline, which is how line-level attributes
                    // carried by a newline op take effect: "Title" then "\n" with header 1 gives
                    // "<h1>Title</h1>" with no <p>.
                    char[] chars = s.toCharArray();

                    for (int j = 0; j < chars.length; j++)
                    {
                        char c = chars[j];
                        if (c == NEWLINE_CODE)
                        {
                            boolean canWrap = true;

                            // Check if paragraph is blank, if so then we handle line break by ourselves.
                            if (StringUtils.isBlank(paragraph))
                            {
                                // An empty paragraph at a newline becomes "<p><br></p>", since
                                // canWrap stays true.
                                paragraph += lineBreakTag();
                            }
                            // Otherwise paragraph is filled with text and we need to apply formatting.
                            else
                            {
                                if (attributes != null)
                                {
                                    paragraph = applyInlineFormats(attributes, paragraph);
                                }

                                canWrap = !isBlockAttribute(attributes);
                            }

                            if (canWrap)
                            {
                                paragraph = wrapParagraph(paragraph);
                            }

                            fullHtmlBuilder.append(paragraph);
                            paragraph = "";
                        }
                        else
                        {
                            // Characters after the last newline of a run stay pending until a
                            // later newline or embed flushes them.
                            paragraph += c;
                        }
                    }
                }
            }
            else if (value instanceof JSONObject)
            {
                // If paragraph contains text then wrap paragraph and emit it to full HTML.
                if (StringUtils.isNotBlank(paragraph))
                {
                    // Flushed without applying any attributes, since none belong to the pending
                    // text at this point.
                    fullHtmlBuilder.append(wrapParagraph(paragraph));
                    paragraph = "";
                }

                // Append the embed to the paragraph.
                String s1 = appendEmbed(attributes, paragraph, (JSONObject) value);
                // In basic mode embeds are left out of the HTML.
                if (!OutputMode.BASIC_HTML.equals(outputMode))
                {
                    // Only here does the embed's HTML reach the output; in basic mode it is
                    // dropped, but formatImage has already recorded the image URL, so getImages
                    // still lists it.
                    fullHtmlBuilder.append(wrapParagraph(s1));
                    paragraph = "";
                }
            }
        }

        text = builder.toString();
        String html = fullHtmlBuilder.toString();

        onConverted(html);

        return html;
    }

    private void onConverted(String html)
    {

    }

    /**
     * The HTML returned by convert is dropped; callers read text and images through the getters.
     */
    public static ArticleBody fromJson(String json, OutputMode outputMode)
    {
        ArticleBody body = new ArticleBody(outputMode);
        body.convert(json);
        return body;
    }
}
