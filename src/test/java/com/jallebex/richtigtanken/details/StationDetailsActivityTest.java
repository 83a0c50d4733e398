package com.jallebex.richtigtanken.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallebex.charting.chart.StepLineChart;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.utils.ReportActivity;
import com.jallebex.richtigtanken.views.PriceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.YAxis;

/**
 * Job 7 (with the statistics of job 11): the details of a station opened from the map, with its
 * prices, opening hours, closing time, statistics, price chart and buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StationDetailsActivityTest
{
	/**
	 * Milliseconds in one hour.
	 */
	private static final long HOUR = 3600000;

	@Test
	public void detailsShowPricesHoursStatisticsChartAndButtons()
	{
		// 21:30 on a working day: Shell (06:00-22:00) closes in half an hour; 8 of the 10 stations
		// around Berlin are open.
		TestSupport.setServerTime( 21, 30 );
		StationDetailsActivity details = TestSupport.openDetails( 52.52, 13.405, "Diesel", "ber-02" );
		View page = details.getFragmentManager().getFragments().get( 0 ).getView();

		View row = page.findViewById( R.id.container );
		assertEquals( Arrays.asList( "Shell", "Greifswalder Str. 90", "10405 Berlin" ), TestSupport.texts( row, new ArrayList<>() ) );
		List<String> drawn = TestSupport.drawnTexts( row );
		// The price is split into "1.67" and its last digit "5", followed by the distance and its
		// unit.
		assertEquals( Arrays.asList( "1.67", "5", "2.45", " km" ), drawn.subList( 0, 4 ) );
		int closesIn = Integer.parseInt( drawn.get( 4 ) );
		// 30 minutes at most at 21:30, and more than 20 leaves room for the time the test itself
		// takes.
		assertTrue( drawn.toString(), closesIn > 20 && closesIn <= 30 && drawn.get( 5 ).equals( " Min" ) );
		// A price whose double times 1000 lies just below 2002 keeps its last digit.
		PriceView price = row.findViewById( R.id.price );
		price.setPrice( 2.002 );
		// Expects "2" rather than "1": the last digit must survive truncation.
		assertEquals( Arrays.asList( "2.00", "2" ), TestSupport.drawnTexts( price ) );

		// Opening hours, today's row marked; the closing of the coming days as an override.
		ViewGroup hours = page.findViewById( R.id.opening_hours );
		// Monday is row 0 and Sunday row 6, as getValue runs from 1 to 7.
		int today = LocalDate.now().getDayOfWeek().getValue() - 1;
		int marked = details.getColor( R.color.dark_blue );
		for (int day = 0; day < 7; day++)
		{
			List<String> texts = TestSupport.texts( hours.getChildAt( day ), new ArrayList<>() );
			// Row 6 (Sunday) has its own hours; Monday to Saturday share one.
			assertEquals( day == 6 ? "08:00 - 20:00" : "06:00 - 22:00", texts.get( 1 ) );
			int color = ((TextView) hours.getChildAt( day ).findViewById( R.id.label )).getCurrentTextColor();
			// The row label serves as the message, naming the day that fails.
			assertEquals( texts.get( 0 ), day == today, color == marked );
		}
		assertEquals( Arrays.asList( "Montag", "Sonntag" ), Arrays.asList( TestSupport.texts( hours.getChildAt( 0 ), new ArrayList<>() ).get( 0 ),
			TestSupport.texts( hours.getChildAt( 6 ), new ArrayList<>() ).get( 0 ) ) );
		assertEquals( Arrays.asList( "08:00 - 20:00" ), TestSupport.texts( page.findViewById( R.id.opening_hours_on_public_holidays ), new ArrayList<>() ) );
		List<String> override = TestSupport.texts( page.findViewById( R.id.overrides ), new ArrayList<>() );
		assertEquals( "Geschlossen", override.get( 0 ) );
		// Dates appear as dd.MM.yyyy: closed from 12:00 on one day until 00:00 on a later one.
		assertTrue( override.get( 1 ), override.get( 1 ).matches( "\\d\\d\\.\\d\\d\\.\\d{4} 12:00 - \\d\\d\\.\\d\\d\\.\\d{4} 00:00" ) );

		// Statistics: local from the open stations of the search, national from the server.
		assertEquals( Arrays.asList( "1.56", "6", "€/l", "1.66", "2", "Ø", "1.74", "0", "€/l" ), TestSupport.drawnTexts( page.findViewById( R.id.statview1 ) ) );
		assertEquals( Arrays.asList( "1.51", "4", "€/l", "1.62", "5", "Ø", "1.74", "0", "€/l" ), TestSupport.drawnTexts( page.findViewById( R.id.statview2 ) ) );
		assertTrue( ((TextView) page.findViewById( R.id.lastupdate )).getText().toString().matches( "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d" ) );

		// The price history as a red step line; the zoom buttons show the last month, week, day,
		// hour, and all of it again.
		StepLineChart chart = page.findViewById( R.id.newchart );
		assertTrue( page.findViewById( R.id.button_1h ).isEnabled() );
		Bitmap bitmap = Bitmap.createBitmap( chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888 );
		chart.draw( new Canvas( bitmap ) );
		// Counts strongly red pixels, with red above 200 and green below 120.
		int red = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				red += Color.red( bitmap.getPixel( x, y ) ) > 200 && Color.green( bitmap.getPixel( x, y ) ) < 120 ? 1 : 0;
		// More red pixels than columns, so the line runs across the chart.
		assertTrue( "red pixels " + red, red > bitmap.getWidth() );
		long all = visibleMillis( chart );
		// Over 55 days, so the full history is longer than the month view.
		assertTrue( all > 55 * 24 * HOUR );
		List<String> labels = TestSupport.drawnTexts( chart );
		// The superscript character is the price's third decimal.
		assertTrue( labels.toString(), labels.containsAll( Arrays.asList( "1.68⁹", "1.66⁸", "1.69¹", "1.67⁵", "1.67", "1.69" ) ) );
		assertTrue( labels.toString(), labels.stream().anyMatch( label -> label.matches( "Mo\\. \\d+\\." ) ) );
		// Zoom: last month and week (Mondays), week (days), day (full hours), hour (half hours), all again.
		int[] buttons = { R.id.button_1m, R.id.button_1w, R.id.button_1d, R.id.button_1h, R.id.button_all };
		long[] ranges = { 30 * 24 * HOUR, 7 * 24 * HOUR, 24 * HOUR, HOUR, all };
		// null marks the hour view, which assertHalfHours checks instead.
		String[] labelled = { "Mo\\. \\d+\\.", "(Di|Mi|Do|Fr|Sa|So)\\. \\d+\\.", "\\d\\d:00", null, "Mo\\. \\d+\\." };
		for (int i = 0; i < buttons.length; i++)
		{
			page.findViewById( buttons[i] ).performClick();
			// A tolerance of a day for the month view and ten minutes for the others.
			assertEquals( ranges[i], visibleMillis( chart ), i == 0 ? 24 * HOUR : 10 * 60000 );
			String pattern = labelled[i];
			labels = TestSupport.drawnTexts( chart );
			if (pattern == null)
				assertHalfHours( chart, labels );
			else
				assertTrue( labels.toString(), labels.stream().anyMatch( label -> label.matches( pattern ) ) );
		}

		// Map (with a maps app there), directions and report.
		ComponentName maps = new ComponentName( "com.example.maps", "Maps" );
		IntentFilter geo = new IntentFilter( Intent.ACTION_VIEW );
		geo.addCategory( Intent.CATEGORY_DEFAULT );
		geo.addDataScheme( "geo" );
		// Registers a maps activity for geo: VIEW intents, so the map button has a target to
		// start.
		shadowOf( details.getPackageManager() ).addActivityIfNotPresent( maps );
		shadowOf( details.getPackageManager() ).addIntentFilterForActivity( maps, geo );
		page.findViewById( R.id.map_button ).performClick();
		// Coordinates with six decimals, repeated as the query.
		assertEquals( "geo:52.538610,13.424520?q=52.538610,13.424520", shadowOf( details ).getNextStartedActivity().getDataString() );
		page.findViewById( R.id.directions_button ).performClick();
		assertEquals( "google.navigation:q=52.538610,13.424520", shadowOf( details ).getNextStartedActivity().getDataString() );
		page.findViewById( R.id.report_button ).performClick();
		assertEquals( ReportActivity.class.getName(), shadowOf( details ).getNextStartedActivity().getComponent().getClassName() );
	}

	/**
	 * The hour's window (its edges follow the clock): each half-hour tick more than 5 minutes inside
	 * it is drawn, labelled at the full hour only. Nearer the edges a tick may fall just outside,
	 * as x is float epoch ms (steps of about 2 minutes).
	 */
	private static void assertHalfHours( StepLineChart chart, List<String> labels )
	{
		// Maps the content's left edge back to x, which is epoch ms.
		long left = (long) chart.getTransformer( YAxis.AxisPosition.LEFT ).pixelToValue( chart.getViewPortHandler().getContentLeft(), 0 ).x;
		long right = left + visibleMillis( chart );
		// Starts at the full hour at or before the left edge.
		ZonedDateTime tick = Instant.ofEpochMilli( left ).atZone( ZoneId.systemDefault() ).truncatedTo( ChronoUnit.HOURS );
		for (; tick.toInstant().toEpochMilli() < right; tick = tick.plusMinutes( 30 ))
			if (tick.toInstant().toEpochMilli() - left > 300000 && right - tick.toInstant().toEpochMilli() > 300000)
				assertTrue( tick + " " + labels, labels.contains( tick.getMinute() == 0 ? String.format( "%tR", tick ) : "" ) );
	}

	private static long visibleMillis( StepLineChart chart )
	{
		float left = chart.getViewPortHandler().getContentLeft(), right = chart.getViewPortHandler().getContentRight();
		// Computed from float x values, so the result carries their steps of about 2 minutes.
		return (long) (chart.getTransformer( YAxis.AxisPosition.LEFT ).pixelToValue( right, 0 ).x - chart.getTransformer( YAxis.AxisPosition.LEFT ).pixelToValue( left, 0 ).x);
	}
}
