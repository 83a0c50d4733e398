/*
 * Maps each font style to an Android Typeface. The typefaces are built once, on the first
 * getTypeface call, and cached in a static EnumMap. From API 18 on the system sans-serif families
 * are used; on older releases the same styles are loaded from bundled TTF assets.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;

import com.google.common.collect.Maps;
import com.jallebex.richtigtanken.Application;

import java.util.EnumMap;

public enum FontFamily {
    LIGHT_SANS,
    THIN_SANS,
    REGULAR_SANS,
    CONDENSED_SANS,
    BOLD_CONDENSED_SANS,
    BOLD_SANS;

    private static EnumMap<FontFamily, Typeface> typefaces;

    /**
     * path has no extension; ".ttf" is appended, and a null result becomes an
     * IllegalStateException naming the file.
     */
    private static Typeface loadAssetTypeface(String path) {
        String resultPath = path + ".ttf";
        Typeface result = Typeface.createFromAsset(Application.getInstance(Application.class).getAssets(), resultPath);
        if (result == null) {
            throw new IllegalStateException("Failed to load ttf font for filename: " + resultPath);
        }
        return result;
    }

    private static void initTypefaces() {
        // Later calls reuse the map, so the fonts are created once per process.
        if (typefaces != null) {
            return;
        }

        typefaces = Maps.newEnumMap(FontFamily.class);

        // JELLY_BEAN_MR2 is API 18; both branches register all six styles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            typefaces.put(LIGHT_SANS, Typeface.create("sans-serif-light", Typeface.NORMAL));
            typefaces.put(REGULAR_SANS, Typeface.create("sans-serif", Typeface.NORMAL));
            typefaces.put(THIN_SANS, Typeface.create("sans-serif-thin", Typeface.NORMAL));
            typefaces.put(BOLD_SANS, Typeface.create("sans-serif", Typeface.BOLD));

            typefaces.put(CONDENSED_SANS, Typeface.create("sans-serif-condensed", Typeface.NORMAL));

            typefaces.put(BOLD_CONDENSED_SANS, Typeface.create("sans-serif-condensed", Typeface.BOLD));
        }
        else {
            typefaces.put(LIGHT_SANS, loadAssetTypeface("fonts/Roboto-Light"));
            typefaces.put(REGULAR_SANS, loadAssetTypeface("fonts/Roboto-Regular"));
            typefaces.put(THIN_SANS, loadAssetTypeface("fonts/Roboto-Thin"));
            typefaces.put(BOLD_SANS, loadAssetTypeface("fonts/Roboto-Bold"));

            typefaces.put(CONDENSED_SANS, loadAssetTypeface("fonts/Roboto-Condensed"));
            typefaces.put(BOLD_CONDENSED_SANS, loadAssetTypeface("fonts/Roboto-BoldCondensed"));
        }
    }

    public Typeface getTypeface() {
        initTypefaces();
        Typeface typeface = typefaces.get(this);
        // Guards against a style missing from the map and reports its constant name.
        if (typeface == null) {
            throw new IllegalArgumentException("No typeface registered for style: " + name());
        }
        return typeface;
    }
}
