/*
 * Keeps a short, newest-first history of chosen routes in a local SQLite table and serves it as
 * list rows. saveRoute writes a row on a background thread and trims the table to the ten newest
 * by date. loadHistory rereads the table into the in-memory items list, optionally filtered by one
 * location's name, and removeItem deletes one row together with its list entry. All three lock on
 * the adapter instance because they share one helper whose database each of them opens and closes.
 * Rows store zero coordinates for the device's own location, and loading turns a zero start or end
 * latitude back into a MyLocation.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.search.locations.FixedLocation;
import com.jallebex.richtigtanken.search.locations.ILocation;
import com.jallebex.richtigtanken.search.locations.MapLocation;
import com.jallebex.richtigtanken.search.locations.MyLocation;

import java.util.ArrayList;
import java.util.List;

class HistoryAdapter extends BaseAdapter {

    /**
     * Projection used by loadHistory; the date column is left out because it only orders and trims
     * rows.
     */
    private final static String[] COLUMNS = new String[]{
            HistoryDbHelper.COLUMN_ID,
            HistoryDbHelper.COLUMN_LINE_1,
            HistoryDbHelper.COLUMN_LINE_2,
            HistoryDbHelper.COLUMN_START_LAT,
            HistoryDbHelper.COLUMN_START_LNG,
            HistoryDbHelper.COLUMN_END_LAT,
            HistoryDbHelper.COLUMN_END_LNG,
    };

    /**
     * Number of rows kept after each save; older rows by date are deleted.
     */
    private final static int HISTORY_MAX_SIZE = 10;

    private final HistoryDbHelper dbHelper;
    /**
     * Mirror of the table as last loaded or edited. getCount, getItem and getView read only this
     * list, and it changes only in loadHistory and removeItem, each of which then calls
     * notifyDataSetChanged.
     */
    private final List<RouteHistoryItem> items = new ArrayList<RouteHistoryItem>();

    public HistoryAdapter(Context context) {
        dbHelper = new HistoryDbHelper(context);
        // Fills items with the unfiltered history straight away, so the list has rows before any
        // location is chosen.
        loadHistory(null, null);
    }

    /**
     * Records the route chosen between the two locations. It returns at once and writes on a new
     * thread, so items is not touched here and the new row shows only after the next loadHistory.
     */
    public void saveRoute(final Route route, final ILocation startLocation, final ILocation endLocation) {
        new Thread("saveHistoryQueryRoute") {
            @Override
            public void run() {
                // The helper's one database is shared with the UI thread, so neither closes it
                // while the other uses it.
                synchronized (HistoryAdapter.this) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();

                    // the device's own location is stored with zero coordinates
                    if (startLocation instanceof MyLocation) {
                        values.put(HistoryDbHelper.COLUMN_LINE_1, startLocation.getName());
                        values.put(HistoryDbHelper.COLUMN_START_LAT, 0);
                        values.put(HistoryDbHelper.COLUMN_START_LNG, 0);
                    } else {
                        // A map-picked point is labelled with the first leg's start address, and
                        // any other location with its own name. The coordinates come from the
                        // route's first leg, not from the location.
                        values.put(HistoryDbHelper.COLUMN_LINE_1, startLocation instanceof MapLocation ? route.legs[0].startAddress : startLocation.getName());
                        values.put(HistoryDbHelper.COLUMN_START_LAT, route.legs[0].startLocation.latitude);
                        values.put(HistoryDbHelper.COLUMN_START_LNG, route.legs[0].startLocation.longitude);
                    }

                    if (endLocation instanceof MyLocation) {
                        values.put(HistoryDbHelper.COLUMN_LINE_2, endLocation.getName());
                        values.put(HistoryDbHelper.COLUMN_END_LAT, 0);
                        values.put(HistoryDbHelper.COLUMN_END_LNG, 0);
                    } else {
                        values.put(HistoryDbHelper.COLUMN_LINE_2, endLocation instanceof MapLocation ? route.legs[0].endAddress : endLocation.getName());
                        values.put(HistoryDbHelper.COLUMN_END_LAT, route.legs[0].endLocation.latitude);
                        values.put(HistoryDbHelper.COLUMN_END_LNG, route.legs[0].endLocation.longitude);
                    }

                    // Timestamp used only to order rows for loading and trimming.
                    values.put(HistoryDbHelper.COLUMN_DATE, System.currentTimeMillis());

                    // line1 and line2 form a UNIQUE key with ON CONFLICT REPLACE. Saving the same
                    // pair of labels again therefore replaces the old row, moving it to the top
                    // with a new date and id.
                    db.insert(HistoryDbHelper.TABLE, null, values);

                    // Deletes every row past the newest ten. The subquery sorts by date descending
                    // and skips ten rows, and LIMIT -1 means no upper bound. For example, with 12
                    // rows the two oldest are removed.
                    db.delete(HistoryDbHelper.TABLE,
                            HistoryDbHelper.COLUMN_ID + " IN (SELECT " + HistoryDbHelper.COLUMN_ID + " FROM " + HistoryDbHelper.TABLE + " ORDER BY " + HistoryDbHelper.COLUMN_DATE + " DESC" + " LIMIT -1 OFFSET " + String.valueOf(HISTORY_MAX_SIZE) + ")"
                            , null);

                    db.close();
                }
            }
        }.start();
    }

    /**
     * Deletes the row by id and drops the same object from items. List.remove matches by equals,
     * which RouteHistoryItem does not override, so item must be the instance taken from this
     * adapter's list.
     */
    public synchronized void removeItem(RouteHistoryItem item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete(HistoryDbHelper.TABLE, HistoryDbHelper.COLUMN_ID + "=" + item.getId(), null);
        items.remove(item);

        db.close();

        notifyDataSetChanged();
    }

    /**
     * Reloads items from the table, newest first. With no locations every row is loaded. With
     * exactly one, only rows whose first or second label contains that location's name are loaded.
     * With both set, the list is emptied and the method returns before opening the database.
     */
    public synchronized void loadHistory(ILocation start, ILocation end) {
        items.clear();

        if (start != null && end != null) {
            notifyDataSetChanged();
            return;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = null;
        String[] selectionArgs = null;

        if (start != null || end != null) {

            // The single given name is matched anywhere in either label; for example, a start
            // named "Park" matches a row whose line2 is "Park Street". Any % or _ inside the name
            // also act as LIKE wildcards.
            if (start != null) {
                selection = HistoryDbHelper.COLUMN_LINE_1 + " LIKE ? OR " + HistoryDbHelper.COLUMN_LINE_2 + " LIKE ?";
                selectionArgs = new String[]{
                        "%" + start.getName() + "%",
                        "%" + start.getName() + "%",
                };
            } else {
                selection = HistoryDbHelper.COLUMN_LINE_1 + " LIKE ? OR " + HistoryDbHelper.COLUMN_LINE_2 + " LIKE ?";
                selectionArgs = new String[]{
                        "%" + end.getName() + "%",
                        "%" + end.getName() + "%",
                };
            }

        }

        Cursor c = db.query(HistoryDbHelper.TABLE,
                COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                HistoryDbHelper.COLUMN_DATE + " DESC");

        // An empty result skips the loop and leaves items empty.
        if (c.moveToFirst()) {

            do {
                String line1 = c.getString(c.getColumnIndexOrThrow(HistoryDbHelper.COLUMN_LINE_1));
                String line2 = c.getString(c.getColumnIndexOrThrow(HistoryDbHelper.COLUMN_LINE_2));
                double startLat = c.getDouble(c.getColumnIndexOrThrow(HistoryDbHelper.COLUMN_START_LAT));
                double startLng = c.getDouble(c.getColumnIndexOrThrow(HistoryDbHelper.COLUMN_START_LNG));
                double endLat = c.getDouble(c.getColumnIndexOrThrow(HistoryDbHelper.COLUMN_END_LAT));
                double endLng = c.getDouble(c.getColumnIndexOrThrow(HistoryDbHelper.COLUMN_END_LNG));
                int id = c.getInt(c.getColumnIndexOrThrow(HistoryDbHelper.COLUMN_ID));

                // A stored zero latitude marks the device's own location, so it becomes a fresh
                // MyLocation instead of a fixed point with the stored label.
                ILocation startLocation = startLat == 0 ? new MyLocation() : new FixedLocation(new LatLng(startLat, startLng), line1);
                ILocation endLocation = endLat == 0 ? new MyLocation() : new FixedLocation(new LatLng(endLat, endLng), line2);

                items.add(new RouteHistoryItem(startLocation, endLocation, id));

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the adapter id; the database id stays on the item itself.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final RouteHistoryItem routeHistory = (RouteHistoryItem) getItem(i);

        // Each icon is chosen by comparing the location's icon resource with the own-location
        // icon, selecting either the own-location marker or the destination marker.
        final LinearLayout v = (LinearLayout) ListItemBuilder.create(viewGroup.getContext(), view, viewGroup, R.layout.route_history_item)
                .setText(android.support.design.R.id.start, routeHistory.getStartLocation().getName())
                .setImage(R.id.directions_startpoint_icon, (routeHistory.getStartLocation().getIconResId() == R.drawable.ic_qu_yourlocation_s) ? R.drawable.ic_directions_form_mylocation : R.drawable.ic_directions_form_destination)
                .setText(android.support.design.R.id.end, routeHistory.getEndLocation().getName())
                .setImage(R.id.directions_endpoint_icon, (routeHistory.getEndLocation().getIconResId() == R.drawable.ic_qu_yourlocation_s) ? R.drawable.ic_directions_form_mylocation : R.drawable.ic_directions_form_destination)
                .build();

        // RouteFragment's click and long-click handlers read the item back from this tag.
        v.setTag(R.string.tag_route, routeHistory);

        return v;
    }

    /**
     * Opens the history database. Any version change, up or down, drops the table and recreates
     * it, so stored history is lost.
     */
    class HistoryDbHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 2;
        private static final String DATABASE_NAME = "history_route.db";
        private static final String TABLE = "history";
        private static final String COLUMN_ID = BaseColumns._ID;
        private static final String COLUMN_LINE_1 = "line1";
        private static final String COLUMN_LINE_2 = "line2";
        private static final String COLUMN_START_LAT = "start_lat";
        private static final String COLUMN_START_LNG = "start_lng";
        private static final String COLUMN_END_LAT = "end_lat";
        private static final String COLUMN_END_LNG = "end_lng";
        private static final String COLUMN_DATE = "date";

        public HistoryDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates the table with a UNIQUE label pair that replaces on conflict, which saveRoute
         * relies on to keep one row per start and end pair.
         */
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE + " (" +
                            COLUMN_ID + " INTEGER PRIMARY KEY," +
                            COLUMN_LINE_1 + " TEXT," +
                            COLUMN_LINE_2 + " TEXT," +
                            COLUMN_START_LAT + " DOUBLE," +
                            COLUMN_START_LNG + " DOUBLE," +
                            COLUMN_END_LAT + " DOUBLE," +
                            COLUMN_END_LNG + " DOUBLE," +
                            COLUMN_DATE + " LONG, UNIQUE(" + COLUMN_LINE_1 + ", " + COLUMN_LINE_2 + ") ON CONFLICT REPLACE)");
        }

        /**
         * Handled like an upgrade, so opening a database whose version is newer than
         * DATABASE_VERSION resets the table instead of throwing, which is SQLiteOpenHelper's
         * default.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
