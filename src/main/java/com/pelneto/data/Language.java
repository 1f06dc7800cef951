/*
 * Lists the supported languages, each with a numeric id, a short code and its name in its own
 * script, and lazily loads a font per language from the app assets. Fonts are cached in one map
 * shared by all constants, and getValue and getLabel both return the code.
 */
package com.pelneto.data;

public enum Language {
    NONE(0, "", ""),
    BENGALI(1, "bn","বাংলা"),
    ENGLISH(2, "en","english"),
    GUJARATI(3, "gu","ગુજરાતી"),
    HINDI(4, "hi","हिन्दी"),
    KANNADA(5, "kn","ಕನ್ನಡ"),
    MALAYALAM(6, "ml","മലയാളം"),
    MARATHI(7, "mr","मराठी"),
    PUNJABI(8, "pa","ਪੰਜਾਬੀ"),
    TAMIL(9, "ta","தமிழ்"),
    TELUGU(10, "te","తెలుగు"),
    BAHASA(11, "id", "bahasa indonesia");

    private int id;
    private String code;
    private String nativeName;

    Language(int id, String code, String nativeName) {
        this.id = id;
        this.code = code;
        this.nativeName = nativeName;
    }

    public String getCode() {
        return code;
    }

    public String getNativeName() {
        return nativeName;
    }

    public int getId() {
        return id;
    }

    /** The language code, as posts and settings keep it. */
    public String getValue() {
        return code;
    }

    public String getLabel() {
        return code;
    }

    /**
     * Keyed by constant and never cleared, so a cached font lasts as long as the process.
     */
    private static final java.util.Map<Language, android.graphics.Typeface> TYPEFACES = new java.util.HashMap<>();

    /** The script's font from assets/fonts/<code>.ttf; the default font where there is none. */
    public android.graphics.Typeface getTypeface() {
        // Locking the shared map keeps two threads from loading the same font at once. A failed
        // load caches DEFAULT, so a missing asset is tried only once per language.
        synchronized (TYPEFACES) {
            android.graphics.Typeface typeface = TYPEFACES.get(this);
            if (typeface == null) {
                try {
                    typeface = android.graphics.Typeface.createFromAsset(
                            com.pelneto.Application.getContext().getAssets(), "fonts/" + code + ".ttf");
                } catch (Exception e) {
                    typeface = android.graphics.Typeface.DEFAULT;
                }
                TYPEFACES.put(this, typeface);
            }
            return typeface;
        }
    }
}
