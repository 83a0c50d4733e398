/*
 * Lets the user report a wrong price for one gas station. The station arrives through the static
 * setStation, which must run before the activity starts, and is drawn into the container as a row.
 * A PricePicker starts at the station's shown price, or at the value kept in saved instance state.
 * The send action builds a mail text with station name, identifier, shown and entered price and
 * the current fuel type, then opens an app chooser. Sending is refused with a dialog when the
 * entered price equals the shown one.
 */
package com.jallebex.richtigtanken.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.views.PricePicker;

import unnamed.ActionBarHost;
import unnamed.Calendars;
import unnamed.FuelTypeSelector;
import unnamed.GasStation;
import unnamed.ListItemBuilder;
import unnamed.StationRowBinder;

public class ReportActivity extends ActionBarHost {
    /**
     * Static, so the station set before launch is there in onCreate without intent extras; it is
     * shared by every instance of this activity.
     */
    private static GasStation station;

    public static void setStation(GasStation item) {
        station = item;
    }

    private PricePicker pricePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        StationRowBinder.bindStation(station, new ListItemBuilder((ViewGroup) findViewById(R.id.container)), false);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Tankstelle melden");
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mToolbar.inflateMenu(R.menu.feedback_send);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_send_feedback) {
                    double price = pricePicker.getValue();

                    // Exact double comparison: only a picker value identical to the shown price
                    // triggers the dialog, and returning true ends handling without sending.
                    if (station.getPrice() == price) {
                        new AlertDialog.Builder(ReportActivity.this)
                            .setMessage("Der tatsächliche Preis entspricht dem gemeldeten Preis!")
                            .setTitle("Tankstelle melden")
                            .create().show();

                        return true;
                    }

                    final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"melden@fuelapp.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Tankstelle melden");
                    // The text quotes the time from Calendars.now() and the fuel type read from
                    // the selector at send time, not when the screen was created.
                    intent.putExtra(Intent.EXTRA_TEXT, "Sehr geehrte Damen und Herren,\n\nder Preis folgender Tankstelle ist falsch:\n" +
                                                       "Tankstelle: " + station.getName() + "\n" +
                                                       "Aktuelle Zeit: " + Calendars.now().toString() + "\n" +
                                                       "Tankstellen-Identifizierungsnummer: " + station.getOuid() + "\n" +
                                                       "Dargestellter Preis: " + station.getPrice() + " (" + Application.getInstance(FuelTypeSelector.class).getFuelType() + ")\n" +
                                                       "Der tatsächliche Preis beträgt: " + price + "\n\nMit freundlichen Grüßen,\nIhr User\n");

                    intent.setType("text/plain");

                    // Opens a chooser of apps handling ACTION_SEND_MULTIPLE; no attachment is
                    // added here.
                    startActivity(Intent.createChooser(intent, "Send email using"));
                }

                // Returns true for every item, marking each click as handled.
                return true;
            }
        });

        TextView textView = (TextView) findViewById(R.id.text);
        // Html.fromHtml renders the fuel type name in bold inside the question.
        textView.setText(Html.fromHtml("Zu welchem Preis wird '<b>" + Application.getInstance(FuelTypeSelector.class).getFuelType() + "</b>' tatsächlich an der Tankstelle angeboten?"));
        pricePicker = (PricePicker) findViewById(R.id.pricePicker);
        // On first creation the picker starts at the shown price; after recreation it takes the
        // value saved under "value" in onSaveInstanceState.
        pricePicker.setValue(savedInstanceState == null ? station.getPrice() : savedInstanceState.getDouble("value"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picker value so an edited price survives recreation; the key must match the
        // one read in onCreate.
        outState.putDouble("value", pricePicker.getValue());
    }
}
