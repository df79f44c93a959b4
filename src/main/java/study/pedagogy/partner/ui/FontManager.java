package study.pedagogy.partner.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets by file name (for example the value of R.string.sans_regular)
 * and keeps each one after its first load. init must run first (the Application does it).
 */
public class FontManager {

    private static FontManager instance;

    private final AssetManager assetManager;
    private final Map<String, Typeface> fonts = new HashMap<>();

    private FontManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public static void init(Context context) {
        instance = new FontManager(context.getApplicationContext().getAssets());
    }

    public static FontManager getInstance() {
        return instance;
    }

    /** Throws when the asset is missing, as Typeface.createFromAsset does. */
    public Typeface getFont(String fontName) {
        synchronized (fonts) {
            Typeface typeface = fonts.get(fontName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(assetManager, fontName);
                fonts.put(fontName, typeface);
            }
            return typeface;
        }
    }
}
