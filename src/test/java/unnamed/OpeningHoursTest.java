/*
 * Tests OpeningHours, OpeningOverride and DetailsOpeningHoursView without the main screen. The
 * first test checks day numbers, the text of hours and overrides, and whether an override holds
 * now. The second fills the details view from a GasStation built by hand and reads back the texts
 * and colors of its override and week rows. The two helpers build that station and inflate the
 * details layout, so each check works on a fresh view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.views.DetailsOpeningHoursView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The opening-hours rules: how hours and overrides read, which override is in force and how the
 * details show it, and how they join a day's spans.
 */
@RunWith(RobolectricTestRunner.class)
public class OpeningHoursTest
{
	@Test
	public void hoursAndOverrides()
	{
		// Day numbers run from 0 for Sunday to 6 for Saturday, 7 stands for public holidays, and 8
		// is rejected with IllegalStateException.
		assertEquals( WeekDay.Sunday, new OpeningHours( 0, TimeOfDay.MIDNIGHT, TimeOfDay.MIDNIGHT ).getDay() );
		assertEquals( WeekDay.Saturday, new OpeningHours( 6, TimeOfDay.MIDNIGHT, TimeOfDay.MIDNIGHT ).getDay() );
		assertEquals( WeekDay.PublicHoliday, new OpeningHours( 7, TimeOfDay.MIDNIGHT, TimeOfDay.MIDNIGHT ).getDay() );
		try
		{
			new OpeningHours( 8, TimeOfDay.MIDNIGHT, TimeOfDay.MIDNIGHT );
			fail();
		}
		catch (IllegalStateException expected)
		{
		}
		// MIDNIGHT to MIDNIGHT reads as open round the clock. MIDNIGHT as an end reads 24:00 and
		// as a start 00:00.
		assertEquals( "24 Stunden geöffnet", new OpeningHours( 1, TimeOfDay.MIDNIGHT, TimeOfDay.MIDNIGHT ).toString() );
		assertEquals( "05:00 - 24:00", new OpeningHours( 1, TimeOfDay.parse( "05:00" ), TimeOfDay.MIDNIGHT ).toString() );
		assertEquals( "00:00 - 06:30", new OpeningHours( 1, TimeOfDay.MIDNIGHT, TimeOfDay.parse( "06:30" ) ).toString() );

		Calendars day = Calendars.parse( "2025-05-03T08:00:00" );
		// An override ending on its start day shows only the end time. One ending at midnight of
		// the next day shows 24:00, and one ending later shows the full end date, here two days
		// on.
		assertEquals( "03.05.2025 08:00 - 18:00", new OpeningOverride( true, day, day.withHour( 18 ) ).toString() );
		assertEquals( "03.05.2025 08:00 - 24:00", new OpeningOverride( true, day, day.plusDays( 1 ).withHour( 0 ) ).toString() );
		assertEquals( "03.05.2025 08:00 - 05.05.2025 00:00", new OpeningOverride( true, day, day.plusDays( 2 ).withHour( 0 ) ).toString() );

		Calendars now = Calendars.now();
		// isOpenNow holds only while now lies between start and end. An override that lies wholly
		// in the future or wholly in the past is not in force.
		assertTrue( new OpeningOverride( false, now.minusHours( 1 ), now.plusHours( 1 ) ).isOpenNow() );
		assertFalse( new OpeningOverride( false, now.plusHours( 1 ), now.plusHours( 2 ) ).isOpenNow() );
		assertFalse( new OpeningOverride( false, now.minusHours( 2 ), now.minusHours( 1 ) ).isOpenNow() );
	}

	@Test
	public void detailsMarkTheOverrideInForce()
	{
		TestSupport.startServer();
		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		// Monday (1) gets two spans and Tuesday to Saturday (2 to 6) one each. Sunday (0) gets
		// none, so it shows as closed.
		List<OpeningHours> hours = new ArrayList<>( Arrays.asList( new OpeningHours( 1, TimeOfDay.parse( "06:00" ), TimeOfDay.parse( "12:00" ) ),
			new OpeningHours( 1, TimeOfDay.parse( "14:00" ), TimeOfDay.parse( "22:00" ) ) ) );
		for (int day = 2; day <= 6; day++)
			hours.add( new OpeningHours( day, TimeOfDay.parse( "06:00" ), TimeOfDay.parse( "22:00" ) ) );
		Calendars now = Calendars.now();
		// One override spans now and opens the station; the other starts tomorrow and closes it,
		// so only the first should be marked.
		OpeningOverride inForce = new OpeningOverride( true, now.minusHours( 1 ), now.plusHours( 1 ) );
		OpeningOverride coming = new OpeningOverride( false, now.plusDays( 1 ), now.plusDays( 2 ) );
		DetailsOpeningHoursView view = openingHours( activity, station( hours.toArray( new OpeningHours[0] ), true, -1, inForce, coming ) );

		// Dark blue marks the override in force; the coming one's text must have another color.
		int marked = activity.getColor( R.color.dark_blue );
		ViewGroup overrides = view.findViewById( R.id.overrides );
		// Each override shows as a status word followed by the override's own text, in the order
		// given.
		assertEquals( Arrays.asList( "Geöffnet", inForce.toString(), "Geschlossen", coming.toString() ), TestSupport.texts( overrides, new ArrayList<>() ) );
		assertEquals( marked, ((TextView) overrides.getChildAt( 0 ).findViewById( R.id.content )).getCurrentTextColor() );
		assertFalse( marked == ((TextView) overrides.getChildAt( 1 ).findViewById( R.id.content )).getCurrentTextColor() );

		// Two spans on one day share its row, and a day without hours is closed.
		assertEquals( Arrays.asList( "Montag", "06:00 - 12:00\n14:00 - 22:00", "Dienstag", "06:00 - 22:00", "Mittwoch", "06:00 - 22:00",
			"Donnerstag", "06:00 - 22:00", "Freitag", "06:00 - 22:00", "Samstag", "06:00 - 22:00", "Sonntag", "Geschlossen" ),
			TestSupport.texts( view.findViewById( R.id.opening_hours ), new ArrayList<>() ) );

		// A station without overrides hides the whole overrides part.
		assertEquals( View.GONE, openingHours( activity, station( new OpeningHours[0], true, -1 ) ).findViewById( R.id.overrides_part ).getVisibility() );
	}

	/**
	 * Builds a station with a fixed id, name, place, vendor, price and address, plus the given
	 * hours, open flag, closesIn and overrides.
	 */
	private static GasStation station( OpeningHours[] hours, boolean open, double closesIn, OpeningOverride... overrides )
	{
		return new GasStation( "s1", "Station", new LatLng( 52.5, 13.4 ), "Aral", 1.559, Calendars.now(), open, closesIn, "Hauptstr. 1",
			"10115 Berlin", hours, overrides );
	}

	private static DetailsOpeningHoursView openingHours( Activity activity, GasStation station )
	{
		// Inflates the whole station-details layout and takes its openings part, so the view has
		// its real child rows; setOpeningDetails then fills them from the station.
		DetailsOpeningHoursView view = activity.getLayoutInflater().inflate( R.layout.fragment_station_details, null ).findViewById( R.id.details_openings_part );
		view.setOpeningDetails( station );
		return view;
	}
}
