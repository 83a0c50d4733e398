/*
 * Shows one gas station's details. onCreateView inflates the layout and looks the station up in
 * StationCache by the "id" argument. It then binds the list row, the map, directions and report
 * buttons, the price chart, and the sections enabled by the keys "0" to "4" in
 * AppSettings.getDetails(). The chart and street view wait on the host StationDetailsActivity's
 * transition future before loading, so the fragment must be hosted by that activity.
 * StreetViewImageTask downloads the street image on a background thread, and SuperscriptFormatter
 * renders prices for the chart's values and left axis.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.charting.chart.StepLineChart;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.details.StationDetailsActivity;
import com.jallebex.richtigtanken.details.StreetViewActivity;
import com.jallebex.richtigtanken.views.DetailsOpeningHoursView;
import com.jallebex.richtigtanken.views.StatsView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Set;

public class StationDetailsFragment extends Fragment {
    /**
     * One client for the whole class, shared by every street view download of every fragment
     * instance.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * The listeners look up getActivity() at click time rather than capturing it; only the station
     * is captured when binding.
     */
    private void bindNavigationButtons(final ViewGroup root, final GasStation station) {
        root.findViewById(R.id.map_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DpUtils.openMap(station, getActivity());
            }
        });
        root.findViewById(R.id.directions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DpUtils.navigateTo(station, getActivity());
            }
        });
        root.findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DpUtils.startReportActivity(getActivity(), station);
            }
        });
    }

    private void bindOpeningHours(ViewGroup root, Set<String> settings, GasStation station) {
        // Key "0" shows opening hours; the view with this id must be a DetailsOpeningHoursView for
        // the cast to succeed.
        if (settings.contains("0")) {
            ((DetailsOpeningHoursView) root.findViewById(R.id.details_openings_part)).setOpeningDetails(station);
        } else {
            root.findViewById(R.id.details_openings_part).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the zoom buttons and gestures at once, but fetches the price history only after the
     * transition finishes. The button zoom factors are computed from that history, so they are
     * filled in later through the shared scaleFactors array.
     */
    private void bindChart(final ViewGroup root, Set<String> settings, final GasStation station) {
        // Get reference to the chart
        final StepLineChart chart = (StepLineChart) root.findViewById(R.id.newchart);

        // And the set buttons
        final Button btnAll = (Button) root.findViewById(R.id.button_all);
        final Button btn1m = (Button) root.findViewById(R.id.button_1m);
        final Button btn1w = (Button) root.findViewById(R.id.button_1w);
        final Button btn1d = (Button) root.findViewById(R.id.button_1d);
        final Button btn1h = (Button) root.findViewById(R.id.button_1h);

        // Captured once when binding; the period widths below are measured back from this instant,
        // while the chart's final point uses a fresh now.
        final long now = Calendars.now().toInstant().toEpochMilli();
        // Zoom factors for month, week, day and hour, in that order; they stay 0 until a history
        // with a positive x range has loaded.
        final float[] scaleFactors = new float[4];

        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chart.getViewPortHandler().refresh(chart.getViewPortHandler().getScaleMatrix(), chart);
            }
        });
        btn1m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chart.getViewPortHandler().refresh(chart.getViewPortHandler().getScaleMatrix(), chart);
                // Each range button first does what All does, then zooms only the x axis (y factor
                // 1) by its factor, anchored at the left content edge.
                Matrix matrix = chart.getViewPortHandler().getZoomMatrix(scaleFactors[0], 1, chart.getViewPortHandler().getContentLeft(), 0);
                chart.getViewPortHandler().refresh(matrix, chart);
            }
        });
        btn1w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chart.getViewPortHandler().refresh(chart.getViewPortHandler().getScaleMatrix(), chart);
                Matrix matrix = chart.getViewPortHandler().getZoomMatrix(scaleFactors[1], 1, chart.getViewPortHandler().getContentLeft(), 0);
                chart.getViewPortHandler().refresh(matrix, chart);
            }
        });
        btn1d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chart.getViewPortHandler().refresh(chart.getViewPortHandler().getScaleMatrix(), chart);
                Matrix matrix = chart.getViewPortHandler().getZoomMatrix(scaleFactors[2], 1, chart.getViewPortHandler().getContentLeft(), 0);
                chart.getViewPortHandler().refresh(matrix, chart);
            }
        });
        btn1h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chart.getViewPortHandler().refresh(chart.getViewPortHandler().getScaleMatrix(), chart);
                Matrix matrix = chart.getViewPortHandler().getZoomMatrix(scaleFactors[3], 1, chart.getViewPortHandler().getContentLeft(), 0);
                chart.getViewPortHandler().refresh(matrix, chart);
            }
        });

        // Enable touch gestures
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);


        // Defer actual loading until fragment transition has finished
        StationDetailsActivity stationDetailsActivity = (StationDetailsActivity) getActivity();
        // If the transition future fails, nothing below runs and no history is requested.
        Futures.addCallback(stationDetailsActivity.getTransitionDone(), new FutureCallback<Void>() {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(Void aVoid) {
                // Delivered on AddressResolver.MAIN_THREAD_EXECUTOR; a failed history request only
                // prints its stack trace and leaves the buttons as they were.
                Futures.addCallback(station.getPriceHistory(), new FutureCallback<Price[]>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Price[] prices) {
                        //fill newchart
                        ArrayList<ChartValue> values = new ArrayList<>();
                        // Starts at 0, so an empty history produces a single point of price 0 at
                        // now.
                        float lastVal = 0;

                        // Each price becomes a point (price, time) in array order, and the last
                        // price is then repeated at the current time. Example: prices 1.659 then
                        // 1.699 give three points, the third being 1.699 at now.
                        for (Price price : prices) {
                            lastVal = (float) price.getPrice();
                            values.add(new ChartValue(lastVal, price.getDateMillis()));
                        }

                        // Add last Value with "now-time".
                        values.add(new ChartValue(lastVal, Calendars.now().toInstant().toEpochMilli()));

                        // Create a dataset and give it a type
                        DataSet dataSet = new DataSet(values, "Preisverlauf für '" + Application.getInstance(FuelTypeSelector.class).getFuelType() + "'");
                        // Data labels use the three-decimal form with its last digit passed
                        // through toSuperscript; the label above names the fuel type selected when
                        // the history arrives.
                        dataSet.setValueFormatter(new SuperscriptFormatter());
                        dataSet.setDrawStepped(true);
                        dataSet.setLineWidth(1f);
                        dataSet.setColor(Color.parseColor("#f44336"));
                        dataSet.setDrawFilled(true);
                        dataSet.setFillColor((Color.parseColor("#f44336")));
                        dataSet.setFillAlpha(20);
                        dataSet.setDrawCircles(true);
                        dataSet.setCircleSize(2.5f);
                        dataSet.setValueTextColor(Color.BLACK);
                        dataSet.setDrawValues(true);
                        dataSet.setValueTextSize(10.0f);

                        ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
                        dataSets.add(dataSet);

                        // Styling
                        LineData lineData = new LineData(dataSets);
                        lineData.setValueFormatter(new SuperscriptFormatter());
                        YAxis leftAxis = chart.getAxisLeft();
                        leftAxis.setDrawGridLines(false);
                        // The axis uses the two-decimal form without superscript, so 1.659 is
                        // shown as 1.66.
                        leftAxis.setValueFormatter(new SuperscriptFormatter(false));
                        chart.getAxisRight().setEnabled(false);
                        TimeAxis xAxis = chart.getXAxis();
                        xAxis.setPosition(TimeAxis.Position.BOTH_SIDED);
                        xAxis.setStation(station);
                        chart.setDescription(null);
                        chart.setMaxVisibleValueCount(15);

                        // set data
                        chart.setData(lineData);

                        chart.invalidate();
                        // The time span of the x values, in milliseconds.
                        float rangeX = dataSet.getXMax() - dataSet.getXMin();
                        // rangeX is 0 when only the added now point exists, i.e. the history was
                        // empty; this code then never enables the buttons, and their factors stay
                        // 0.
                        if (rangeX > 0) {
                            btnAll.setEnabled(true);
                            btn1m.setEnabled(true);
                            btn1w.setEnabled(true);
                            btn1d.setEnabled(true);
                            btn1h.setEnabled(true);
                            // Each factor is the data span divided by the span of that period
                            // before now. For example, 30 days of data against a 7-day week gives
                            // about 4.29 as the x zoom. The month period follows calendar months,
                            // so it is 28 to 31 days long.
                            scaleFactors[0] = rangeX / (now - Calendars.now().minusMonths(1).toInstant().toEpochMilli());
                            scaleFactors[1] = rangeX / (now - Calendars.now().minusDays(7).toInstant().toEpochMilli());
                            scaleFactors[2] = rangeX / (now - Calendars.now().minusDays(1).toInstant().toEpochMilli());
                            scaleFactors[3] = rangeX / (now - Calendars.now().minusHours(1).toInstant().toEpochMilli());
                        }
                    }
                }, AddressResolver.MAIN_THREAD_EXECUTOR);
            }
        });

    }

    private void bindStatistics(ViewGroup root, Set<String> settings, final GasStation station) {
        // The whole statistics part is hidden when neither key "2" nor "3" is set, or when the
        // station has no price (NaN).
        if (!(settings.contains("2") || settings.contains("3")) || Double.isNaN(station.getPrice())) {
            root.findViewById(R.id.details_statistics_part).setVisibility(View.GONE);
        } else {
            // Local stats need a known maximum and the station price inside [min, max]. For
            // example, min 1.55, max 1.79 and price 1.82 hide the local part, and a NaN minimum
            // also fails the check.
            if (settings.contains("2") &&
                    !Double.isNaN(Application.getInstance(StationService.class).getMaxPrice()) &&
                    Application.getInstance(StationService.class).getMaxPrice() >= station.getPrice() &&
                    Application.getInstance(StationService.class).getMinPrice() <= station.getPrice()) {
                StatsView statsView = (StatsView) root.findViewById(R.id.statview1);
                statsView.setStats(new PriceStats(
                        Application.getInstance(StationService.class).getMinPrice(),
                        Application.getInstance(StationService.class).getMaxPrice(),
                        Application.getInstance(StationService.class).getAveragePrice(),
                        Application.getInstance(FuelTypeSelector.class).getFuelType()),
                        station.getPrice());
            } else {
                root.findViewById(R.id.local_part).setVisibility(View.GONE);
            }

            if (settings.contains("3")) {
                final StatsView statsView = (StatsView) root.findViewById(R.id.statview2);

                // National stats come asynchronously from PriceStatsService; statview2 is filled
                // when they arrive.
                AddressResolver.addCallbackOnMainThread(Application.getInstance(PriceStatsService.class).getStats(), new ValueCallback<PriceStats>() {
                    @Override
                    public void onResult(PriceStats result) {
                        statsView.setStats(result, station.getPrice());
                    }
                });

            } else {
                root.findViewById(R.id.national_part).setVisibility(View.GONE);
            }
        }
    }

    private void bindStreetView(final ViewGroup root, Set<String> settings, final GasStation station) {
        // Key "1" enables street view; without it nothing is loaded and the section's visibility
        // is left to the layout.
        if (settings.contains("1")) {
            // Defer actual loading until fragment transition has finished
            StationDetailsActivity stationDetailsActivity = (StationDetailsActivity) getActivity();
            Futures.addCallback(stationDetailsActivity.getTransitionDone(), new FutureCallback<Void>() {
                @Override
                public void onFailure(Throwable throwable) {
                }

                @Override
                public void onSuccess(Void aVoid) {
                    ImageView streetView = (ImageView) root.findViewById(R.id.streetview);
                    // The coordinates are appended by string concatenation, which always uses a
                    // dot, e.g. 52.52. The image container becomes visible only if showImage
                    // receives a bitmap.
                    new StreetViewImageTask(streetView).execute(new String[] {"http://maps.googleapis.com/maps/api/streetview?size=640x200&location=" + station.getCoordinates().latitude + "," + station.getCoordinates().longitude + "&sensor=false"});
                    ((View) streetView.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click opens StreetViewActivity with the coordinates as the
                            // double extras "Latitude" and "Longitude".
                            Intent viewIntent = new Intent(getActivity(), StreetViewActivity.class);
                            viewIntent.putExtra("Latitude", station.getCoordinates().latitude);
                            viewIntent.putExtra("Longitude", station.getCoordinates().longitude);
                            startActivity(viewIntent);
                        }
                    });
                }
            });
        }
    }

    private void bindLastUpdate(ViewGroup root, Set<String> settings, GasStation station) {
        // Key "4" shows the last update formatted day first with a 24-hour clock; otherwise its
        // part is hidden.
        if (settings.contains("4")) {
            ((TextView) root.findViewById(R.id.lastupdate)).setText(station.getLastUpdate().format("dd.MM.yyyy HH:mm:ss"));
        } else {
            root.findViewById(R.id.details_last_update_part).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For data binding
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_station_details, container, false);

        // Asynchronously load station data
        ListenableFuture<GasStation> stationPromise = Application.getInstance(StationCache.class).get(getArguments().getString("id"));
        // Binds everything once the station is known; it may run inside onCreateView itself,
        // before root has been attached.
        ValueCallback<GasStation> stationCallback = new ValueCallback<GasStation>() {
            @Override
            public void onResult(GasStation station) {
                // A station that arrives after the screen was left binds nothing.
                if (getActivity() == null) {
                    return;
                }
                // Bind data
                root.findViewById(R.id.container).setVisibility(View.VISIBLE);
                StationRowBinder.bindStation(station, new ListItemBuilder((ViewGroup) root.findViewById(R.id.container)), false);

                // Navigation buttons
                bindNavigationButtons(root, station);

                // See what information we're allowed to show
                Set<String> settings = AppSettings.getDetails();

                // Settings are read when the station arrives, not when the view was created.
                bindOpeningHours(root, settings, station);

                bindChart(root, settings, station);

                bindStatistics(root, settings, station);

                bindStreetView(root, settings, station);

                bindLastUpdate(root, settings, station);
            }
        };
        // An already finished lookup binds synchronously, so the view is filled before it is
        // returned; Futures.getUnchecked throws if that lookup failed.
        if (stationPromise.isDone()) {
            stationCallback.onResult(Futures.getUnchecked(stationPromise));
        } else {
            AddressResolver.addCallbackOnMainThread(stationPromise, stationCallback);
        }

        return root;
    }


    /**
     * Raw AsyncTask: doInBackground receives the URL array, downloadImage runs the HEAD check and
     * GET off the main thread, and onPostExecute passes the bitmap to showImage.
     */
    class StreetViewImageTask extends AsyncTask {
        final ImageView imageView;

        public StreetViewImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap downloadImage(String... args) {
            // First of all, we need to make sure that there IS an image available for this location
            // Downloading the metadata is enough for that
            Request request = new Request.Builder().url(args[0]).head().build();
            try {
                // A HEAD request's Content-Length over 10000 bytes is the test for a real image; a
                // missing header (NumberFormatException) means none.
                if (Integer.parseInt(httpClient.newCall(request).execute().header("Content-Length")) > 10000) {
                    // Only reached for large responses. The body is closed in finally even if
                    // decoding throws, and undecodable data makes decodeStream return null.
                    Request imageRequest = new Request.Builder().url(args[0]).get().build();

                    // Get image
                    ResponseBody body = httpClient.newCall(imageRequest).execute().body();
                    try {
                        return BitmapFactory.decodeStream(body.byteStream());
                    } finally {
                        body.close();
                    }
                }
            } catch (IOException | NumberFormatException e) {
            }
            // This is also the result for a small image, a missing header or any IOException, so
            // the container stays as it was.
            return null;
        }

        protected void showImage(Bitmap result) {
            // Store image
            if (result != null) {
                // Only a non-null bitmap updates the view and makes its parent visible; null
                // leaves both untouched.
                imageView.setImageBitmap(result);
                ((View)imageView.getParent()).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String[] as its varargs array; passing
            // separate strings would create an Object[] and fail here.
            return downloadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showImage((Bitmap) result);
        }
    }

    /**
     * Formats chart values with a dot as decimal separator and optionally swaps the last character
     * through toSuperscript.
     */
    public static class SuperscriptFormatter implements ChartValueFormatter
    {
        // The format overall
        private final DecimalFormat format;
        private final boolean superscript;
        public SuperscriptFormatter()
        {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // Setting '.' explicitly makes the output independent of the default locale, which
            // could otherwise give a comma.
            symbols.setDecimalSeparator('.');
            // Three decimals with superscript on; #0 keeps a leading zero, so 0.5 gives 0.500.
            format = new DecimalFormat("#0.000", symbols);
            superscript = true;
        }
        public SuperscriptFormatter(boolean superscript)
        {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            // This constructor always uses two decimals whatever the flag, so false turns 1.659
            // into 1.66.
            format = new DecimalFormat("#0.00", symbols);
            this.superscript = superscript;
        }
        /**
         * Digits map to the characters listed; anything else, such as '.', is returned unchanged.
         */
        private char toSuperscript(char n)
        {
            switch (n)
            {
                case '0':
                    return '\u2070';
                case '1':
                    return '\u00b9';
                case '2':
                    return '\u00b2';
                case '3':
                    return '\u00b3';
                case '4':
                    return '\u2074';
                case '5':
                    return '\u2075';
                case '6':
                    return '\u2076';
                case '7':
                    return '\u2077';
                case '8':
                    return '\u2078';
                case '9':
                    return '\u2079';
                default:
                    return n;
            }
        }

        @Override
        public String getFormattedValue(float n) {
            String formatted = format.format(n);

            // Make last char a superscript if superscript boolean is set to true
            if (superscript) {
                // Both patterns yield at least four characters, so a last character always exists;
                // for 1.659, the text 1.65 is kept and only the 9 is swapped.
                return formatted.substring(0, formatted.length() - 1) +
                        toSuperscript(formatted.charAt(formatted.length() - 1));
            } else {
                return formatted;
            }
        }
    }
}
