/*
 * Holds one post's text, links, media lists, counters and timestamps, and packs several small
 * coded values into the single int flags. Each coded getter shifts flags right by the field's
 * start bit and masks it to its width, then turns the number into a name through ViewType,
 * FormatType, AccountType or LanguageUtils. Each coded setter does the reverse: it turns the name
 * into a number, clears the field's bits with maskRange and ORs the number in. The store key comes
 * from storyType and storyId, with slug as the fallback, and toMap hands the object to
 * PostConverter.
 */
package com.pelneto.data;

import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.PostConverter;
import com.pelneto.util.LanguageUtils;
import com.pelneto.util.StringUtils;
import java.util.List;
import java.util.Map;

public class ArticlePost implements Couchable {
    /**
     * Start and End are inclusive bit positions and Mask is the field's width in ones. The fields
     * sit at: language bits 2..7, flag8 bit 8, flag9 bit 9, level bits 10..13, view type bits
     * 14..16, flag17, flag18 and flag19 at bits 17, 18 and 19, and format bits 20..22. A reader
     * does (flags >> Start) & Mask, and a writer passes Start and End to maskRange, so the two
     * must describe the same bits.
     */
    private static int flag8Start = 8;
    private static int flag8End = 8;
    private static int flag8Mask = 1; // 0000 0001
    private static int flag9Start = 9;
    private static int flag9End = 9;
    private static int flag9Mask = 1; // 0000 0001
    private static int levelStart = 10;
    private static int levelEnd = 13;
    private static int levelMask = 15; // 0000 1111
    private static int viewTypeStart = 14;
    private static int viewTypeEnd = 16;

    private static int viewTypeMask = 7; // 0000 0111
    private static int flag17Start = 17;
    private static int flag17End = 17;
    private static int flag17Mask = 1; // 0000 0001
    private static int flag18Start = 18;

    private static int flag18End = 18;
    private static int flag18Mask = 1; // 0000 0001

    private static int flag19Start = 19;
    private static int flag19Mask = 1;
    private static int formatStart = 20;
    private static int formatEnd = 22;
    private static int formatMask = 7; //0000 0111

    private static int languageStart = 2;
    private static int languageEnd = 7;
    private static int languageMask = 63;


    /**
     * setFlags replaces every packed field at once, while each typed setter changes only its own
     * bits.
     */
    int count = 0, flags, viewCount = 0;
    long publishedTime = 0, updatedTime = 0;

    String title, description, handle, slug, coverUrl, sourceUrl, sourceName, section;
    String rawBody, summary, permalink;
    String thumbnail;


    private List<MediaItem> images;
    List<UserProfile> tags;
    List<FeedSource> attachments;

    String storyId;
    String storyType;

    public String getPermalink() {
        return permalink;
    }

    /**
     * Reads the same bit as isFlag9, and isAlias reaches bit 9 through here.
     */
    public boolean isFlag9Alias() {
        return isFlag9();
    }

    /**
     * Tests bit 8 alone: flags 0x100 gives true, 0x200 gives false.
     */
    public boolean isFlag8() {
        return ((flags >> flag8Start) & flag8Mask) == 1;
    }

    public boolean isFlag9() {
        return ((flags >> flag9Start) & flag9Mask) == 1;
    }


    public boolean isFlag19() {
        return ((flags >> flag19Start) & flag19Mask) == 1;
    }

    public boolean isFlag18() {
        return ((flags >> flag18Start) & flag18Mask) == 1;
    }

    public boolean isFlag17() {
        return ((flags >> flag17Start) & flag17Mask) == 1;
    }


    public ArticlePost() {

    }

    public void setCount(int count) {
        this.count = count;
    }


    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setImages(List<MediaItem> images) {
        this.images = images;
    }

    public void setFlag17(boolean on) {
        // maskRange(17, 17) clears only bit 17, so the OR that follows sets it to exactly on,
        // whatever it held before, and the other fields keep their bits.
        flags &= maskRange(flag17Start, flag17End);
        flags |= (on ? 1 : 0) << flag17Start;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCount() {
        return count;
    }


    public String getRawBody() {
        return rawBody;
    }

    @Override
    public String getKey() {
        // Uses the current storyId and storyType, so setStoryId, setStoryType and setKind all
        // change the key; see buildKey for the slug fallback.
        return buildKey(storyId, storyType);
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSourceType() {
        // Takes six bits from bit 2: flags 0x14 (binary 10100) gives code 5, which
        // LanguageUtils.nameFromCode turns into a name; getLanguage also comes here.
        int langCode = (flags >> languageStart) & languageMask;
        return LanguageUtils.nameFromCode(langCode);
    }

    @Override
    public Map<String, Object> toMap() {
        return PostConverter.toMap(this);
    }


    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }


    public String getSection() {
        return section;
    }

    public String getDescription() {
        return description;
    }


    public String getViewType() {
        // Takes three bits from bit 14, so codes run 0..7, and ViewType.nameOf returns NONE for a
        // code with no constant, such as 5.
        int viewCode = (flags >> viewTypeStart) & viewTypeMask;
        return ViewType.nameOf(viewCode);
    }

    public String getFormat() {
        int formatCode = (flags >> formatStart) & formatMask;
        return FormatType.nameOf(formatCode);
    }

    public String getLevel() {
        int levelCode = (flags >> levelStart) & levelMask;
        return AccountType.nameOf(levelCode);
    }

    public String getSourceUrl() {
        return sourceUrl;
    }


    public String getShareUrl() {
        // Calls toLowerCase on title, so title must be set before the share link is asked for.
        String title = this.title.toLowerCase().replaceAll(" ", "-");
        // replaceAll takes a regular expression, hence the escaped question mark: title "What Is
        // New?" becomes "what-is-new" before handle and slug are joined in.
        title = title.replaceAll("\\?", "");
        title = title.trim();
        title = "https://www.sharehub.example/@" + handle + "/" + title;
        title = title + "/" + slug;
        return title;
    }

    public String getBody() {
        // A null rawBody gives null without calling resolveUrl; otherwise the text goes through
        // ApiConfig.resolveUrl with true, while getImageUrl returns rawBody unchanged.
        if (rawBody != null) {
            return ApiConfig.resolveUrl(rawBody, true);
        }
        return null;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<FeedSource> getAttachments() {
        return attachments;
    }

    public String getHandle() {
        return handle;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getSourceName() {
        return sourceName;
    }


    public void setLevel(String level) {
        // The level code must fit in the four bits 10..13, because it is shifted and ORed in
        // without masking; a wider value would reach the view type bits.
        int levelCode = AccountType.codeOf(level);
        flags &= maskRange(levelStart, levelEnd);
        flags |= levelCode << levelStart;
    }


    public void setTags(List<UserProfile> tags) {
        this.tags = tags;
    }


    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setReserved(long date) {
    }

    public void setReserved(List<String> interestIds) {
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setFlag9(boolean on) {
        flags &= maskRange(flag9Start, flag9End);
        flags |= (on ? 1 : 0) << flag9Start;
    }

    public void setFlag18(boolean on) {
        flags &= maskRange(flag18Start, flag18End);
        flags |= (on ? 1 : 0) << flag18Start;
    }

    public void setAttachments(List<FeedSource> attachments) {
        this.attachments = attachments;

    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }


    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setRawBody(String rawBody) {
        this.rawBody = rawBody;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setSourceType(String sourceType) {
        // maskRange(2, 7) clears the six language bits, then the code from
        // LanguageUtils.codeFromName is ORed in, so it must stay within 0..63.
        int langCode = LanguageUtils.codeFromName(sourceType);
        flags &= maskRange(languageStart, languageEnd);
        flags |= langCode << languageStart;
    }

    public void setHandle(String handle) {

        this.handle = handle;
    }

    public long getPublishedTime() {
        return publishedTime;
    }


    public String getSummary() {
        return summary;
    }


    public List<UserProfile> getTags() {
        return tags;
    }


    public int getFlags() {
        return flags;
    }

    public List<MediaItem> getImages() {
        return images;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }


    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setFlag8(boolean on) {
        flags &= maskRange(flag8Start, flag8End);
        flags |= (on ? 1 : 0) << flag8Start;
    }


    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }


    public void setSection(String section) {
        this.section = section;
    }


    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }


    public void setViewType(String viewType) {
        // ViewType.codeOf matches names ignoring case and yields 0 for a blank or unknown name, so
        // "list_view" stores 1 in bits 14..16.
        int viewCode = ViewType.codeOf(viewType);
        flags &= maskRange(viewTypeStart, viewTypeEnd);
        flags |= viewCode << viewTypeStart;
    }

    public void setFormat(String format) {
        // The format code takes bits 20..22 and must fit in three bits, 0..7.
        int formatCode = FormatType.codeOf(format);
        flags &= maskRange(formatStart, formatEnd);
        flags |= formatCode << formatStart;
    }


    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setStoryType(String type) {
        this.storyType = type;
    }

    // Returns a mask with bits fromBit..toBit cleared and all other bits set.
    public static int maskRange(int fromBit, int toBit) {
        // With fromBit at least 0 and toBit at most 30, the value built below, 2^(toBit+1) -
        // 2^fromBit, stays a positive int. Any other range returns Integer.MIN_VALUE, and ANDing
        // with that clears every bit except the sign bit.
        if (fromBit < 0 || toBit > 30 || toBit < fromBit) {
            return Integer.MIN_VALUE;
        }

        // The loop leaves mask equal to 1 << fromBit, for example 1024 for bit 10.
        int mask = 1;
        for (int x = fromBit; x > 0; x--) {
            mask <<= 1;
        }

        // Multiplying by 2^width - 1 puts a run of ones at fromBit: maskRange(10, 13) gives 1024 *
        // 15 = 15360, which is bits 10..13, and ~ turns that into every bit but those four.
        mask *= geometricSum(1, 2, (toBit - fromBit + 1));
        mask = ~mask;

        return mask;
    }


    public static int geometricSum(int first, int ratio, int power) {
        // Works in double and truncates to int, so with first 1 and ratio 2, as maskRange calls
        // it, the result is 2^power - 1; power 4 gives 15.
        return (int) (first * (Math.pow(ratio, power) - 1) / (ratio - 1));
    }

    public String buildKey(String storyId, String storyType) {
        String key = "mz-";
        boolean isBlank = StringUtils.isBlank(storyId) && StringUtils.isBlank(storyType);
        if (isBlank) {
            // slug is used only when storyId and storyType are both blank, giving "mz-" plus slug.
            // If just one is blank the other still goes in, so storyType null with storyId "7"
            // gives "mz-null-7".
            key += slug;
        } else {
            key += storyType + "-" + storyId;
        }
        return key;

    }

    // Callers ask for these values under other names than the fields they are kept in; the
    // key each is stored under (data.json.PostConverter) is noted.

    /** "id": the magazine id, kept as slug. */
    public String getId() { return slug; }
    public void setId(String id) { this.slug = id; }
    /**
     * Both setters overwrite slug, which also feeds getShareUrl, getSlug and the fallback key in
     * buildKey.
     */
    public void setMagazineId(String id) { this.slug = id; }
    public String getTopicId() { return slug; }
    public String getActionType() { return slug; }

    /** "n": the magazine's name. */
    public String getName() { return title; }
    public String getTopic() { return title; }

    /** "an": the author's name. */
    public String getSubtitle() { return summary; }

    /** "nid" and "vuid": the owner's network id and user id. */
    public String getNetworkId() { return sourceUrl; }
    public String getPelnetoUserId() { return handle; }
    public String getUserName() { return handle; }
    public String getActorHandle() { return handle; }

    /** "img". */
    public String getImageUrl() { return rawBody; }

    /** The language in the flags. */
    public String getLanguage() { return getSourceType(); }

    /** The feed the magazine context came with ("liked", "favourite" ...), kept as storyType. */
    public String getAction() { return storyType; }
    /**
     * storyType is part of getKey's result, so setting the kind changes the stored key.
     */
    public void setKind(String kind) { this.storyType = kind; }

    public boolean isVerified() { return isFlag8(); }
    public boolean isAlias() { return isFlag9Alias(); }
    public boolean isPrivate() { return isFlag17(); }

    /** The magazine's followers as last fetched ("mFO"), and when. */
    private List<String> followers;
    private long followersFetchedTime;

    public List<String> getFollowers() { return followers; }
    public void setFollowers(List<String> followers) { this.followers = followers; }
    public long getFollowersFetchedTime() { return followersFetchedTime; }
    public void setFollowersFetchedTime(long time) { this.followersFetchedTime = time; }
}
