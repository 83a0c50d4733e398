package com.jallebex.richtigtanken.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.jallebex.richtigtanken.Application;

import unnamed.VendorSelector;

/**
 * One settings screen. Each header of xml/pref_headers names its preference XML in the extra
 * "resource", e.g. &lt;extra android:name="resource" android:value="pref_general"/&gt;.
 */
public class SettingsFragment extends PreferenceFragment
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The header's "resource" extra names the XML file. An unknown name gives id 0, and
		// inflating id 0 throws.
		final String resource = getArguments().getString( "resource" );
		addPreferencesFromResource( getResources().getIdentifier( resource, "xml", getActivity().getPackageName() ) );
		bindPreferences( getPreferenceScreen() );
	}

	/**
	 * Gives every list, text and multi-select preference its summary and change listener; the
	 * vendor list offers the vendors known to the VendorSelector.
	 */
	private static void bindPreferences( PreferenceGroup group )
	{
		for (int i = 0; i < group.getPreferenceCount(); i++)
		{
			final Preference preference = group.getPreference( i );
			if (preference instanceof PreferenceGroup)
			{
				// Categories and nested screens are walked recursively, and only their leaf
				// preferences are bound.
				bindPreferences( (PreferenceGroup) preference );
				continue;
			}
			if ("vendor".equals( preference.getKey() ) && preference instanceof ListPreference)
			{
				// Entries and values are the same strings, so the stored value is the vendor name
				// as shown.
				final String[] vendors = Application.getInstance( VendorSelector.class ).getVendors();
				((ListPreference) preference).setEntries( vendors );
				((ListPreference) preference).setEntryValues( vendors );
			}
			// Other kinds, such as check boxes, keep their XML summary and get no listener.
			if (preference instanceof ListPreference || preference instanceof EditTextPreference
					|| preference instanceof MultiSelectListPreference)
				SettingsActivity.bindPreference( preference );
		}
	}
}
