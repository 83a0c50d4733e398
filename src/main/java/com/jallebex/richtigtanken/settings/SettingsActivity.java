/*
 * Hosts the preference screens listed in a header resource and keeps each bound preference's
 * summary in step with its stored value. A fragment may open only if its class name matches a
 * header built from that resource. bindPreference attaches one shared static listener and calls it
 * once with the stored value, so the summary is filled before any change. Later changes run
 * through the same listener, which also forwards "vendor" and "fueltype" values to their selector
 * instances. onCreate inserts a toolbar above the list and shows on it, as subtitle, the text last
 * passed to setTitle.
 */
package com.jallebex.richtigtanken.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.FuelTypeSelector;
import unnamed.PreferenceActivityBase;
import unnamed.StringResources;
import unnamed.VendorSelector;

public class SettingsActivity extends PreferenceActivityBase {
    /**
     * Accepts a fragment only when its name equals the fragment of a header from onBuildHeaders,
     * so the headers are rebuilt on every check; a null name or an unknown class gives false.
     */
    @Override protected boolean isValidFragment(String fragmentName) {
        List<Header> headers = new ArrayList<>();
        onBuildHeaders(headers);

        for (Header header : headers)
            if (fragmentName != null && fragmentName.equals(header.fragment))
                return true;

        return false;
    }
    private CharSequence subtitle;
    private Toolbar toolbar;

    /**
     * The preference needs a key, since its stored value is looked up by key. Multi-select
     * preferences read a string set, empty when unset; all others read a string that defaults to
     * the "all vendors" text. The listener is then invoked directly to draw the initial summary.
     */
    public static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(changeListener);

        if (preference instanceof MultiSelectListPreference)
            changeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getStringSet(preference.getKey(), new HashSet <String>()));
        else
            changeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), StringResources.getString(R.string.pref_entry_all_vendors)));
    }

    /**
     * One instance is shared by every bound preference; it returns true, so Android always stores
     * the new value.
     */
    private static final Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // For a multi-select preference this is only the set's toString; its summary is built
            // from the cast set below.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among the entry values, which
                // leaves the summary null, clearing it.
                int index = listPreference.findIndexOfValue(stringValue);
                CharSequence s = index >= 0 ? listPreference.getEntries()[index] : null;
                preference.setSummary(s);
            }

            else if (!(preference instanceof MultiSelectListPreference)) {
                preference.setSummary(stringValue);
            }

            else {
                MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
                Set<String> set = (Set<String>) value;
                String summary = "";

                // Example: with 4 entry values, an empty set shows "Keine", a set of all 4 shows
                // "Alle", and a set of 2 lists their two labels.
                if (set.size() == 0)
                    summary = "Keine";

                else if (set.size() == multiSelectListPreference.getEntryValues().length)
                    summary = "Alle";

                else {
                    // Walks the entry values rather than the set, so labels appear in declared
                    // order, joined with ", "; stored values that are not entries are skipped.
                    for (CharSequence charSequence : multiSelectListPreference.getEntryValues()) {
                        if (!set.contains(charSequence.toString()))
                            continue;

                        int index = multiSelectListPreference.findIndexOfValue(charSequence.toString());
                        if (index >= 0) {
                            summary += (summary.length() == 0 ? "" : ", ") + multiSelectListPreference.getEntries()[index].toString();
                        }
                    }
                }

                preference.setSummary(summary);
            }

            // Runs after the summary step, and keys other than these two change only the summary;
            // because bindPreference calls this listener, binding also pushes the stored value to
            // the selector.
            switch (preference.getKey()) {
                case "vendor":
                    Application.getInstance(VendorSelector.class).setVendor(stringValue);
                    break;

                case "fueltype":
                    Application.getInstance(FuelTypeSelector.class).setFuelType(stringValue);
                    break;
            }

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Climbs three parents from the list view to the LinearLayout that holds the content; the
        // cast depends on the base layout having exactly this nesting.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        // Inflated with attachToRoot false and then added at index 0, so the toolbar sits above
        // everything else in root.
        toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.activity_settings, root, false);
        root.addView(toolbar, 0);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the title captured by setTitle(CharSequence), which may arrive before the toolbar
        // exists.
        toolbar.setSubtitle(subtitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Returns false for every item, so the framework goes on with its usual handling of
            // the selection.
            if (item.getItemId() == android.R.id.home)
                onBackPressed();

        return false;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);

        // Before onCreate has built the toolbar, this call only updates the window title.
        if (toolbar != null)
            toolbar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Stored rather than applied here; onCreate later shows it as the toolbar's subtitle.
        subtitle = title;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }
}
