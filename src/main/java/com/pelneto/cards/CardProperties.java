/*
 * A mutable record of one card's measurements and layout flags. computeDimensions scales the image
 * size to the card width and stores the result in scaledWidth, scaledHeight and height;
 * initialize, setCardTypes and refresh all lead to it. reset clears the three layout flags and
 * puts height back to the raw image height. The validity checks all depend on the one initialized
 * flag.
 */
package com.pelneto.cards;

/**
 * The measured layout of one feed card, kept by the adapter per card so a rebound card keeps its
 * size: screen and card size, the image's size and its size scaled to the card, thumb and image
 * card sizes, text limits, and what has already been laid out.
 */
public class CardProperties
{
    /**
     * Public fields, so they can be set directly without the setters; height is overwritten by
     * computeDimensions and reset.
     */
    public int screenWidth, width, height, extraMargin;
    public int cardWidth, cardHeight;
    public int imageWidth, imageHeight;
    /**
     * scaledWidth and scaledHeight are written only by computeDimensions; the override sizes are
     * plain fields that no method here writes.
     */
    public int scaledWidth, scaledHeight, overrideWidth, overrideHeight;
    public int imageCardWidth, imageCardHeight, thumbWidth, thumbHeight;
    public int maxNameWidth;
    /**
     * Kept here for whoever lays out the summary; no method here reads it.
     */
    public int summaryMaxLines;

    /**
     * initialized is set only by initialize and is never cleared, reset included.
     */
    private boolean initialized, portrait, textOnly, titleShrunk, summaryShrunk;
    /**
     * The three flags that reset clears together.
     */
    private boolean layoutDone, heightApplied, cached;

    /** Marks the properties ready for use and scales the image to the card. */
    public void initialize()
    {
        // Set before the scaling, so the card counts as initialized even when the sizes are still
        // zero and nothing is scaled.
        initialized = true;
        computeDimensions();
    }

    /** Scales the image size to the card width, keeping its aspect. */
    public void computeDimensions()
    {
        // Any zero or negative size leaves scaledWidth, scaledHeight and height unchanged; the
        // image-width test also rules out division by zero.
        if (cardWidth > 0 && imageWidth > 0 && imageHeight > 0)
        {
            scaledWidth = cardWidth;
            // Example: a card 300 wide and an image 600 by 400 give 300 * 400 / 600 = 200; the
            // product is taken first so integer division loses only the remainder.
            scaledHeight = cardWidth * imageHeight / imageWidth;
            height = scaledHeight;
        }
    }

    public void setCardTypes() { computeDimensions(); }
    public void refresh() { computeDimensions(); }

    /** Forgets what was laid out, so the card is laid out again at the image height. */
    public void reset()
    {
        layoutDone = false;
        heightApplied = false;
        cached = false;
        // Uses the unscaled image height, not scaledHeight; height stays at that value until
        // computeDimensions runs again.
        height = imageHeight;
    }

    public boolean isInitialized() { return initialized; }
    public boolean isValid() { return initialized; }
    public boolean isEnabled() { return initialized; }
    /**
     * False before initialize is called, even for a card with an image.
     */
    public boolean isImageNeeded() { return initialized && !textOnly; }

    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public int getCardWidth() { return cardWidth; }
    public void setCardWidth(int cardWidth) { this.cardWidth = cardWidth; }
    public int getCardHeight() { return cardHeight; }
    public void setCardHeight(int cardHeight) { this.cardHeight = cardHeight; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getSummaryMaxLines() { return summaryMaxLines; }
    public void setSummaryMaxLines(int lines) { this.summaryMaxLines = lines; }

    public boolean isPortrait() { return portrait; }
    public void setPortrait(boolean portrait) { this.portrait = portrait; }
    public boolean isTextOnly() { return textOnly; }
    public void setTextOnly(boolean textOnly) { this.textOnly = textOnly; }
    public boolean isTitleShrunk() { return titleShrunk; }
    public void setTitleShrunk(boolean shrunk) { this.titleShrunk = shrunk; }
    public boolean isSummaryShrunk() { return summaryShrunk; }
    public void setSummaryShrunk(boolean shrunk) { this.summaryShrunk = shrunk; }

    /** The card's views are filled and laid out. */
    public boolean isPopulated() { return layoutDone; }
    public void setLayoutDone(boolean done) { this.layoutDone = done; }
    /** The measured height is applied to the card. */
    public boolean isSaved() { return heightApplied; }
    public void setHeightApplied(boolean applied) { this.heightApplied = applied; }
    /** The image size is applied from the loaded image. */
    public boolean isCached() { return cached; }
    public void setCached(boolean cached) { this.cached = cached; }
}
