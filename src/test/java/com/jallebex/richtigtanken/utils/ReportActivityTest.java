/*
 * Covers reporting a wrong price and the PricePicker it uses. The first test opens station details
 * through TestSupport, clicks the report button and builds ReportActivity from the recorded
 * intent. Sending the unchanged price only shows a dialog; sending after the digits change starts
 * a mail chooser with station id and both prices. The second test checks that PricePicker returns
 * exactly the price it was given. digits reads children 0, 2 and 3 of the picker; child 1 is never
 * read. The qualifiers fix screen size and density.
 */
package com.jallebex.richtigtanken.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toolbar;

import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.details.StationDetailsActivity;
import com.jallebex.richtigtanken.views.PricePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 14: reporting a wrong price from the details page, and the price picker it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReportActivityTest
{
	@Test
	public void reportSendsCorrectedPriceByMail()
	{
		StationDetailsActivity details = TestSupport.openDetails( 52.52, 13.405, "Diesel", "ber-01" );
		// The report button sits in the first fragment of the details page.
		details.getFragmentManager().getFragments().get( 0 ).getView().findViewById( R.id.report_button ).performClick();
		ReportActivity report = Robolectric.buildActivity( ReportActivity.class, shadowOf( details ).getNextStartedActivity() ).setup().visible().get();

		assertEquals( Arrays.asList( "Aral", "Karl-Liebknecht-Str. 12", "10178 Berlin" ), TestSupport.texts( report.findViewById( R.id.container ), new ArrayList<>() ) );
		assertEquals( "Zu welchem Preis wird 'Diesel' tatsächlich an der Tankstelle angeboten?", ((TextView) report.findViewById( R.id.text )).getText().toString() );
		PricePicker picker = report.findViewById( R.id.pricePicker );
		// 1.566 is shown as whole units 1, hundredths 56 and thousandth digit 6, matching
		// "Dargestellter Preis: 1.566" in the mail below.
		assertArrayEquals( new int[] { 1, 56, 6 }, digits( picker ) );

		// Sending the price shown only tells so.
		Toolbar toolbar = report.findViewById( R.id.toolbar );
		toolbar.getMenu().performIdentifierAction( R.id.action_send_feedback, 0 );
		assertEquals( "Der tatsächliche Preis entspricht dem gemeldeten Preis!", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString() );
		// No chooser is started when the price is unchanged.
		assertNull( shadowOf( report ).getNextStartedActivity() );

		// 1.49⁹ instead: an e-mail chooser with the station and both prices.
		((NumberPicker) picker.getChildAt( 2 )).setValue( 49 );
		((NumberPicker) picker.getChildAt( 3 )).setValue( 9 );
		// After setting 49 and 9 the picker holds 1.499, which the mail must quote as the actual
		// price.
		toolbar.getMenu().performIdentifierAction( R.id.action_send_feedback, 0 );
		Intent chooser = shadowOf( report ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertArrayEquals( new String[] { "melden@fuelapp.example" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
		assertEquals( "Tankstelle melden", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
		String text = mail.getStringExtra( Intent.EXTRA_TEXT );
		// Each line ends in a newline, and contains() checks them regardless of their order in the
		// text.
		for (String line : new String[] { "Tankstelle: Aral Tankstelle Mitte\n", "Tankstellen-Identifizierungsnummer: ber-01\n",
			"Dargestellter Preis: 1.566 (Diesel)\n", "Der tatsächliche Preis beträgt: 1.499\n" })
			assertTrue( text, text.contains( line ) );
	}

	/** The picker shows a price digit by digit and gives it back unchanged, also where price * 1000 lies just below the whole number. */
	@Test
	public void pickerKeepsThePrice()
	{
		// Built from the application context alone; no activity is needed for the picker.
		PricePicker picker = new PricePicker( RuntimeEnvironment.getApplication() );
		// 1.019 gives a middle value of 1, not 10: the hundredths picker holds the number 1 for
		// "01".
		picker.setValue( 1.019 );
		assertArrayEquals( new int[] { 1, 1, 9 }, digits( picker ) );
		// Delta 0 demands the identical double back; truncating 1.005 * 1000 would give 1004
		// instead of 1005, and 0.0 and 9.999 test both ends of the range.
		for (double price : new double[] { 0.0, 1.005, 1.589, 2.002, 9.999 })
		{
			picker.setValue( price );
			assertEquals( price, picker.getValue(), 0 );
		}
	}

	private static int[] digits( PricePicker picker )
	{
		// Units, hundredths and thousandth digit, in the order the assertions list them.
		return new int[] { ((NumberPicker) picker.getChildAt( 0 )).getValue(), ((NumberPicker) picker.getChildAt( 2 )).getValue(), ((NumberPicker) picker.getChildAt( 3 )).getValue() };
	}
}
