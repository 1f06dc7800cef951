/*
 * Holds a downloadable item's descriptive strings, timestamps and counters, and packs platform,
 * status and review state into the int flags. Getters shift flags by a field's start bit and mask
 * it, then map the number through LanguageUtils, ArticleStatus or ReviewState. Setters clear the
 * field with maskRange and OR the new code in, and the isX checks compare codes of the decoded
 * enums. getKey puts "jar-" before the name and toMap defers to ArticleConverter, while the
 * closing block exposes fields under other names, such as getTitle returning description.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.ArticleConverter;
import com.pelneto.util.LanguageUtils;
import java.io.Serializable;
import java.util.Map;

public class JarItem implements Couchable, Serializable {

    private String slug,
            name,
            version,
            description,
            mimeType,
            thumbnail,
            summary,
            path,
            license,
            author,
            homepage;

    private long updatedTime,
            createdTime,
            syncTime,
            expiryTime,
            reviewedTime;

    private int rank,
            count,
            flags;


    /**
     * flags holds platform in bits 0..5 (six bits), and status in bits 6..10 and review state in
     * bits 12..16 (five bits each); bit 11 belongs to none of them. Each mask is the width in
     * ones, for example 31 for five bits.
     */
    private static int reviewStart = 12;
    private static int reviewEnd = 16;
    private static int reviewMask = 31;

    private static int platformStart = 0;
    private static int platformEnd = 5;
    private static int platformMask = 63;

    private static int statusStart = 6;
    private static int statusEnd = 10;
    private static int statusMask = 31;

    public boolean isPublished() {
        // Compares codes rather than constants, and getStatus decodes bits 6..10 again on each
        // call.
        return ArticleStatus.PUBLISHED.getCode() == getStatus().getCode();
    }


    public boolean isNeedsReview() {
        return ArticleStatus.NEEDS_REVIEW.getCode() == getStatus().getCode();
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int getRank() {
        return rank;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String getKey() {
        // The key depends only on name: name "lib" gives "jar-lib", and string concatenation turns
        // a null name into "jar-null".
        return buildKey(getName());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public ReviewState getReviewState() {
        // Review state sits in bits 12..16: flags 0x3000 yields code 3 before
        // ReviewState.fromCode.
        int value = flags;
        value = value >> reviewStart;
        value = value & reviewMask;
        return ReviewState.fromCode(value);
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public Map<String, Object> toMap() {
        return ArticleConverter.toMap(this);
    }

    public long getReviewedTime() {
        return reviewedTime;
    }

    public int getFlags() {
        return flags;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public long getSyncTime() {
        return syncTime;
    }


    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isDraft() {
        return ArticleStatus.DRAFT.getCode() == getStatus().getCode();
    }

    public boolean isWaitingReview() {
        return ReviewState.WAITING.getCode() == getReviewState().getCode();
    }

    public boolean isRejected() {
        return ReviewState.REJECTED.getCode() == getReviewState().getCode();
    }

    public static String buildKey(String name) {
        return "jar-"+name;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }


    public void setReviewedTime(long reviewedTime) {
        this.reviewedTime = reviewedTime;
    }


    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdatedTime(String versionInfo) {
        // Passes versionInfo through LanguageUtils.codeFromName and stores the code as rank, which
        // getRank and getImageHeight return; updatedTime stays as it was.
        int rank = LanguageUtils.codeFromName(versionInfo);
        setRank(rank);
    }

    public void setHomepage(String homepageUrl) {
        this.homepage = homepageUrl;
    }


    public Language getPlatform() {
        // Takes six bits from bit 0, so codes run 0..63, and LanguageUtils.fromCode turns the code
        // into a Language.
        int langCode = (flags >> platformStart) & platformMask;
        return LanguageUtils.fromCode(langCode);
    }

    public String getHomepage() {
        return homepage;
    }


    public ArticleStatus getStatus() {
        int result = flags;

        result = result >> statusStart;
        result = result & statusMask;

        return ArticleStatus.fromCode(result);
    }


    public void setSummary(String description) {
        this.summary = description;

    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMimeType() {
        return mimeType;
    }


    public String getLicense() {
        return license;
    }

    public void setPlaceholder(boolean placeholder) {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setLicense(String license) {

        this.license = license;
    }

    public void setStatusCode(int statusCode) {

        // maskRange(6, 10) clears the status bits (64 * 31 = 1984, inverted). statusCode is ORed
        // in unmasked, so it must lie in 0..31, or it spreads into bit 11 and the review bits.
        flags &= maskRange(statusStart, statusEnd);
        flags |= (statusCode << statusStart);

    }

    public void setReviewStateCode(int stateCode) {

        // After bits 12..16 are cleared, stateCode must be 0..31 to stay inside them.
        flags &= maskRange(reviewStart, reviewEnd);
        flags |= (stateCode << reviewStart);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setPlatform(Language language) {

        // language must be non-null, and its id must fit the six platform bits.
        int langCode = language.getId();

        flags &= maskRange(platformStart, platformEnd);
        flags |= (langCode << platformStart);

    }

    public void setStatus(ArticleStatus status) {
        // Goes through setStatusCode, so the enum setter and the raw-code setter share one
        // clearing step.
        int statusCode = status.getCode();
        setStatusCode(statusCode);
    }

    public void setReviewState(ReviewState reviewState) {
        int stateCode = reviewState.getCode();
        setReviewStateCode(stateCode);
    }

    // Returns a mask with bits fromBit..toBit cleared and all other bits set.
    public static int maskRange(int fromBit, int toBit) {
        if (fromBit < 0 || toBit > 30 || toBit < fromBit) {
            return Integer.MIN_VALUE;
        }

        // Same computation as ArticlePost.maskRange: the loop builds 1 << fromBit, and the product
        // with 2^width - 1 marks the range before it is inverted.
        int mask = 1;
        for (int x = fromBit; x > 0; x--) {
            mask <<= 1;
        }

        mask *= geometricSum(1, 2, (toBit - fromBit + 1));
        mask = ~mask;

        return mask;
    }

    public static int geometricSum(int first, int ratio, int power) {
        return (int) (first * (Math.pow(ratio, power) - 1) / (ratio - 1));
    }

    // The article card reads these under the names of an article: the stored keys are those of
    // data.json.ArticleConverter ("aTY" type, "aIMG" image, "aIMGW"/"aIMGH" image size, "t"
    // title, "cJ" content, "lST" last edited).
    private int viewCount;

    public String getType() { return slug; }
    public String getTitle() { return description; }
    public String getContent() { return license; }
    public String getImageUrl() { return version; }
    public void setImageUrl(String imageUrl) { this.version = imageUrl; }
    /**
     * Width and height come from count and rank, so setCount, setRank and setUpdatedTime(String),
     * which writes rank, decide them.
     */
    public int getImageWidth() { return count; }
    public int getImageHeight() { return rank; }
    public Language getLanguage() { return getPlatform(); }
    /**
     * Reads reviewedTime, which setReviewedTime sets, not updatedTime.
     */
    public long getUpdatedAt() { return reviewedTime; }
    /**
     * isSubmitted reads the status bits for NEEDS_REVIEW, while isWaiting reads the separate
     * review-state bits for WAITING, so the two can differ.
     */
    public boolean isSubmitted() { return isNeedsReview(); }
    public boolean isWaiting() { return isWaitingReview(); }
    public int getViewCount() { return viewCount; }
    /** "eC": the editors' comments. */
    public boolean hasEditorComments() { return summary != null && !summary.isEmpty(); }
    /** "uH": the hash of the story the article was published as. */
    public boolean hasStory() { return thumbnail != null && !thumbnail.isEmpty(); }

    /** "i", "t" and "pT" under the names of a saved item. */
    public String getId() { return name; }
    public String getText() { return description; }
    public long getTimestamp() { return createdTime; }
}
