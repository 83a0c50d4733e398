/*
 * Supplies the rows of a home-screen widget list showing favourite gas stations for the current
 * fuel. onCreate starts an asynchronous fetch. When it succeeds on the main thread, it swaps in a
 * new list and asks the widget manager to refresh, which calls back into onDataSetChanged, where
 * the dataLoaded flag stops a second fetch. getViewAt then builds each row from the current list
 * and greys it out when the station is closed or has no price.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import com.jallebex.richtigtanken.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetViewFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final int appWidgetId;
    private final Preferences dataSource;
    /**
     * Replaced whole by each load on the main thread, so the host's binder thread never reads a
     * list that is being refilled.
     */
    private volatile List<GasStation> stations = new ArrayList<>();
    /**
     * Set by a finished load, so the onDataSetChanged that the load itself triggers is skipped
     * once instead of fetching again.
     */
    private boolean dataLoaded = false;

    public WidgetViewFactory(Context ctx, Intent intent) {
        dataSource = new Preferences(ctx);
        context = ctx;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d("AppWidgetId", String.valueOf(this.appWidgetId));
    }

    /**
     * Builds the text that getViewAt splits after four characters: 1.459 gives "1,459", and 1.5 is
     * padded to "1.500" and gives "1,500". NaN becomes "-,-- ", which is four visible characters
     * and a space.
     */
    private String formatPrice(double price) {
        StringBuilder buffer = new StringBuilder(Double.toString(price));
        if (Double.isNaN(price)) {
            // Removes the three characters of "NaN" before the placeholder is appended.
            buffer.delete(0, 3);
            buffer.append("-,-- ");
        }
        else {
            if (buffer.length() == 1) {
                buffer.append(",");
            }
            while (buffer.length() < 5) {
                buffer.append("0");
            }
        }
        return buffer.toString().replace('.', ',');
    }

    private void loadStations() {
        ListenableFuture<GasStation[]> task = dataSource.fetchFavoritesForCurrentFuel();
        Futures.addCallback(task, new FutureCallback<GasStation[]>() {
            // Failures are ignored, and the widget keeps the previous list.
            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(GasStation[] value) {
                // A fresh list is assigned rather than the old one being refilled, which is what
                // the rule on the field needs.
                stations = new ArrayList<>(Arrays.asList(value));
                dataLoaded = true;
                // This triggers onDataSetChanged, which sees dataLoaded and returns without
                // another fetch.
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);
            }
        }, AddressResolver.MAIN_THREAD_EXECUTOR);
    }

    private void applyClosedStyle(RemoteViews v) {
        // Closed rows dim the icon to alpha 90 of 255, mute the text colours and show the closed
        // marker.
        v.setInt(R.id.widget_image, "setImageAlpha", 90);
        v.setTextColor(R.id.widget_title, ContextColors.getColor(context, R.color.gray_500));
        v.setTextColor(R.id.widget_address1, ContextColors.getColor(context, R.color.gray_400));
        v.setTextColor(R.id.widget_address2, ContextColors.getColor(context, R.color.gray_400));
        v.setTextColor(R.id.widget_price_view1, ContextColors.getColor(context, R.color.light_green_200));
        v.setTextColor(R.id.widget_price_view2, ContextColors.getColor(context, R.color.light_green_200));
        v.setTextColor(R.id.widget_unit, ContextColors.getColor(context, R.color.gray_400));
        v.setViewVisibility(R.id.widget_closed, View.VISIBLE);
    }

    private void applyOpenStyle(RemoteViews v) {
        v.setInt(R.id.widget_image, "setImageAlpha", 255);
        v.setTextColor(R.id.widget_title, ContextColors.getColor(context, R.color.textColorPrimary));
        v.setTextColor(R.id.widget_address1, ContextColors.getColor(context, R.color.textColorSecondary));
        v.setTextColor(R.id.widget_address2, ContextColors.getColor(context, R.color.textColorSecondary));
        v.setTextColor(R.id.widget_price_view1, ContextColors.getColor(context, R.color.colorPrimaryDark));
        v.setTextColor(R.id.widget_price_view2, ContextColors.getColor(context, R.color.colorPrimaryDark));
        v.setTextColor(R.id.widget_unit, ContextColors.getColor(context, R.color.textColorPrimaryHint));
        v.setViewVisibility(R.id.widget_closed, View.INVISIBLE);
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public long getItemId(int i) {
        // The list position doubles as the item id.
        return i;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int i) {
        // i must be below getCount for the list held at this moment.
        GasStation station = stations.get(i);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_item);

        views.setImageViewBitmap(R.id.widget_image, MapIcons.getIcon(context, station));

        // The vendor is shown when present; an empty or null vendor falls back to the station
        // name.
        String title = TextUtils.isEmpty(station.getVendor()) ? station.getName() : station.getVendor();
        views.setTextViewText(R.id.widget_title, title);
        views.setTextViewText(R.id.widget_address1, station.getStreet());
        views.setTextViewText(R.id.widget_address2, station.getAddress());
        String priceText = formatPrice(station.getPrice());

        // The first four characters, such as "1,45", and the fifth, such as "9", go to separate
        // views; formatPrice's minimum length of five keeps both substrings in range.
        views.setTextViewText(R.id.widget_price_view1, priceText.substring(0, 4));
        views.setTextViewText(R.id.widget_price_view2, priceText.substring(4, 5));

        Intent intent = new Intent();
        // The fill-in intent carries the row position under ACTION_CLICK and is merged with the
        // click template set for the list.
        intent.putExtra("ACTION_CLICK", i);
        views.setOnClickFillInIntent(R.id.widget_content, intent);

        // A missing price is recognised by the placeholder that formatPrice produces for NaN.
        if (!station.isOpen() || priceText.equals("-,-- ")) {
            applyClosedStyle(views);
        }
        else {
            applyOpenStyle(views);
        }
        return views;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        loadStations();
    }

    @Override
    public void onDataSetChanged() {
        // A refresh caused by this factory's own load only clears the flag; any other refresh
        // starts a new fetch.
        if (dataLoaded) {
            dataLoaded = false;
            return;
        }
        loadStations();
    }

    @Override
    public void onDestroy() {
        // Empties the list currently held.
        stations.clear();
    }
}
