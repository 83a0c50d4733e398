/*
 * Draws a square bitmap with a coloured circle and the upper-cased first letter of a string
 * centred on it. The colour is picked from a fixed palette by the string's hash, so the same
 * string always gets the same colour. The canvas and the one-char buffer are reused across calls,
 * so calls must not overlap.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.jallebex.richtigtanken.R;

class LetterTileRenderer {
    private final Rect textBounds;
    private final char letterChars[] = new char[1];
    private final int tileSize;
    private final TextPaint textPaint = new TextPaint();
    private final Paint circlePaint = new Paint();
    private final int[] colors = new int[] {
            -2072491, -1220206, -4560696, -6982195, -8812853, -10577930, -11549705, -10956575,
            -11553108, -11027574, -6501275, -2825897, -141259, -606414, -678351, -948124,
            -4013374, -7297874, -6190977, -6052957, -5261600, -5005861, -4013374, -8331542,
            -4412764, -5319295
    };

    private final Canvas canvas = new Canvas();

    public LetterTileRenderer(Context context) {
        final Resources res = context.getResources();
        tileSize = res.getDimensionPixelSize(R.dimen.tile_letter_size);
        textBounds = new Rect();

        textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.tile_letter_font_size));
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    private int colorFor(String modelIdentifier) {
        // The remainder is negative for a negative hash and lies in -25..25 for the 26 colours, so
        // abs brings it into 0..25.
        int code = Math.abs(modelIdentifier.hashCode() % colors.length);
        return colors[code];
    }

    public Bitmap createLetterTile(String identifier) {
        // identifier must be non-empty, or charAt(0) throws.
        final char firstChar = Character.toUpperCase(identifier.charAt(0));
        final Bitmap letterTile = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        final Canvas c = canvas;
        c.setBitmap(letterTile);

        circlePaint.setColor(colorFor(identifier));
        // A radius of tileSize/2.2 leaves a small margin inside the tile.
        c.drawCircle(tileSize / 2, tileSize / 2, tileSize / 2.2f, circlePaint);

        this.letterChars[0] = Character.toUpperCase(firstChar);
        textPaint.getTextBounds(letterChars, 0, 1, textBounds);
        // CENTER alignment centres the letter horizontally; the baseline sits half the glyph's
        // height below the middle, which centres the letter vertically.
        c.drawText(letterChars, 0, 1, tileSize / 2, tileSize / 2 + (textBounds.bottom - textBounds.top) / 2, textPaint);

        return letterTile;
    }
}
