/*
 * Static helpers for the screens: unit conversion, a null-aware array search, URL encoding, and
 * intents that open a map, start navigation or open the report screen. sendFeedback ties the
 * private parts together: captureScreen copies the window's drawing, and scaleDown fits that copy
 * and an optional preview into 1000 pixels. Both are then saved as PNG files in the app's files
 * directory before the feedback activity starts, and that activity finds them by file name.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.jallebex.richtigtanken.utils.FeedbackActivity;
import com.jallebex.richtigtanken.utils.ReportActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DpUtils {
    public static float dpToPx(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension multiplies by the display density, so 16 dp on a screen of density 2.0
        // gives 32 px; the result stays a float.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    public static <T> int indexOf(final T[] array, final T seek) {
        for (int i = 0; i < array.length; i++) {
            // Two nulls match; otherwise equals is called only on a non-null element, so a null
            // seek never leads to a call on null. The method returns -1 when nothing matches.
            if ((array[i] == null && seek == null) || (array[i] != null && array[i].equals(seek))) {
                return i;
            }
        }
        return -1;
    }

    private static Bitmap scaleDown(Bitmap bitmap) {
        double heightVal = bitmap.getHeight();
        double widthVal = bitmap.getWidth();
        final int limit = 1000;

        double scaleWidth = limit / widthVal;
        double scaleHeight = limit / heightVal;

        // The smaller ratio makes the larger side exactly 1000 while keeping the aspect ratio:
        // 2000x1000 gives scale 0.5 and 1000x500. Smaller bitmaps are scaled up the same way, so
        // 500x250 becomes 1000x500.
        double scale = Math.min(scaleWidth, scaleHeight);

        int width = (int) Math.round(widthVal * scale);
        int height = (int) Math.round(heightVal * scale);

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Bitmap captureScreen(FeedbackHost host) {
        View rootView = null;
        Window w = host.getWindow();
        View decorView = (w != null) ? w.getDecorView() : null;
        if (decorView != null) {
            rootView = decorView.getRootView();
        }
        Bitmap newBitmap = null;
        if (rootView != null) {
            // The cache bitmap belongs to the view and is released when the cache is switched off
            // below, so it is copied first; RGB_565 drops alpha and uses two bytes per pixel.
            rootView.setDrawingCacheEnabled(true);
            Bitmap b = rootView.getDrawingCache();
            if (b != null) {
                newBitmap = b.copy(Bitmap.Config.RGB_565, false);
            }
            rootView.setDrawingCacheEnabled(false);
        }
        // Null when there is no window, no decor view or no cache bitmap.
        return newBitmap;
    }

    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }

    public static void startReportActivity(Context ctx, GasStation station) {
        // The station is handed over through a static setter before the activity starts, because
        // it is not put into the intent.
        ReportActivity.setStation(station);
        ctx.startActivity(new Intent(ctx, ReportActivity.class));
    }

    public static void openMap(GasStation station, Context ctx) {
        // Locale.ENGLISH keeps a dot as the decimal separator, which a geo URI needs; the same
        // coordinates fill both the centre and the q parameter.
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f",
                station.getCoordinates().latitude,station.getCoordinates().longitude,
                station.getCoordinates().latitude, station.getCoordinates().longitude);

        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setData(Uri.parse(uri));
        // The intent is started only when some activity can handle it; otherwise nothing happens.
        if (in.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(in);
        }
    }

    public static void sendFeedback(FeedbackHost host, Bitmap previewImage) {
        // A null host or a failed capture returns without any feedback screen.
        if (host != null) {
            Bitmap screenBitmap = captureScreen(host);
            if (screenBitmap != null) {
                Bitmap screenScaled = scaleDown(screenBitmap);
                Bitmap mapScaled = previewImage != null ? scaleDown(previewImage) : null;
                // host must also be a Context, or this cast throws ClassCastException outside the
                // try block.
                Context ctx = (Context) host;
                try {
                    // Old files are removed first, so no map.png from an earlier run is left
                    // behind when no preview is passed.
                    ctx.deleteFile("screen.png");
                    ctx.deleteFile("map.png");

                    {
                        File f = new File(ctx.getFilesDir(), "screen.png");
                        FileOutputStream fos = new FileOutputStream(f);
                        screenScaled.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        // Recycling follows compress, since a recycled bitmap can no longer be
                        // written.
                        screenScaled.recycle();
                        screenBitmap.recycle();
                    }

                    if (previewImage != null) {
                        File f = new File(ctx.getFilesDir(), "map.png");
                        FileOutputStream fos = new FileOutputStream(f);
                        mapScaled.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        mapScaled.recycle();
                        // The caller's previewImage is recycled here, so the caller must not draw
                        // it after this call.
                        previewImage.recycle();
                    }

                    // The boolean extra tells the feedback screen whether map.png was written.
                    ctx.startActivity(new Intent(ctx, FeedbackActivity.class)
                            .putExtra("map", previewImage != null));
                }
                catch (Exception e) {
                    // Any I/O or start failure is only logged, and no feedback screen opens.
                    e.printStackTrace();
                }
            }
        }
    }

    public static void navigateTo(GasStation station, Context activity) {
        Uri uri = Uri.parse(String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", station.getCoordinates().latitude, station.getCoordinates().longitude));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // NEW_DOCUMENT exists only from Lollipop on; older releases get the deprecated
        // clear-when-task-reset flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            //noinspection deprecation
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            // With no direct handler, the same intent goes through a chooser.
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
