/*
 * Exercises the list page of a nearest search against the test server at a fixed server time. It
 * checks each row's texts plus the texts its custom views draw, the price/distance sort toggle and
 * its saved setting, and the intent a tapped row sends to the details screen. The steps depend on
 * each other. The sort is toggled before the click, so the ids in the intent follow the distance
 * order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.details.StationDetailsActivity;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 6: the list page of a nearest search, its sort toggle and a row opening the details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StationListFragmentTest
{
	@Test
	public void rowsSortToggleAndDetails()
	{
		// 21:30 on a working day: two stations close at 22:00, two are closed.
		TestSupport.setServerTime( 21, 30 );
		// Server time, server, location and fuel type are all set before MainActivity is built, so
		// its first search uses them.
		TestSupport.startServer();
		TestSupport.setLocation( 52.52, 13.405 );
		Application.getInstance( FuelTypeSelector.class ).setFuelType( "Diesel" );
		MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().visible().get();
		TestSupport.settle();
		((ViewPager) main.findViewById( R.id.pager )).setCurrentItem( 1, false );
		// Runs the pending page switch so the list fragment exists before its views are looked up.
		shadowOf( Looper.getMainLooper() ).idle();
		ListView list = main.findViewById( R.id.station_list );
		TextView sort = main.findViewById( R.id.station_list_sort );

		assertEquals( "Sortiert nach Preis (tippen für Entfernung)", sort.getText().toString() );
		// Priced rows come cheapest first, and ties at 1.62 follow distance (2.44, 4.57, 59.26).
		// The two closed rows have no price and come last. Rows closing at 22:00 draw 30 Min, as
		// 21:30 is half an hour before.
		assertEquals( Arrays.asList( "Aral|Karl-Liebknecht-Str. 12|10178 Berlin|1.56|6|0.52| km",
			"Esso|Gitschiner Str. 40|10969 Berlin|1.62|3|2.44| km",
			"Freie Tankstelle Wedding|Müllerstr. 150|13353 Berlin|1.62|4|4.57| km",
			"Aral|An der A9|14929 Treuenbrietzen|1.62|8|59.26| km",
			"Shell|Greifswalder Str. 90|10405 Berlin|1.67|5|2.45| km|30| Min",
			"Star|Zeppelinstr. 30|14471 Potsdam|1.71|2|27.01| km|30| Min",
			"Total|Am Autohof 2|14823 Niemegk|1.73|2|97.01| km",
			"JET|Hauptstr. 120|10827 Berlin|1.74|0|5.29| km",
			"Total|Frankfurter Allee 88|10247 Berlin|3.41| km",
			"Tankhof Wittenberg|Dessauer Str. 210|06886 Lutherstadt Wittenberg|89.71| km" ), rows( list ) );

		sort.performClick();
		assertEquals( "Sortiert nach Entfernung (tippen für Preis)", sort.getText().toString() );
		// The toggle is also saved in AppSettings, not only shown in the label.
		assertEquals( SortOrder.Distance, AppSettings.getStationsSort() );
		List<String> names = new ArrayList<>();
		for (String row : rows( list ))
			names.add( row.substring( 0, row.indexOf( '|', row.indexOf( '|' ) + 1 ) ) );
		// Pure distance order (0.52, 2.44, 2.45, 3.41 … 97.01), with closed stations now mixed in
		// by distance.
		assertEquals( Arrays.asList( "Aral|Karl-Liebknecht-Str. 12", "Esso|Gitschiner Str. 40", "Shell|Greifswalder Str. 90",
			"Total|Frankfurter Allee 88", "Freie Tankstelle Wedding|Müllerstr. 150", "JET|Hauptstr. 120", "Star|Zeppelinstr. 30",
			"Aral|An der A9", "Tankhof Wittenberg|Dessauer Str. 210", "Total|Am Autohof 2" ), names );

		// The third row opens the details over all stations of the list, at that station.
		list.performItemClick( list.getChildAt( 2 ), 2, 2 );
		Intent intent = shadowOf( main ).getNextStartedActivity();
		assertEquals( StationDetailsActivity.class.getName(), intent.getComponent().getClassName() );
		// The ids follow the list's current distance order, and i = 2 points at the third of them.
		assertArrayEquals( new String[] { "ber-01", "ber-03", "ber-02", "ber-06", "ber-04", "ber-05", "pdm-01", "rte-01", "rte-03", "rte-02" },
			intent.getStringArrayExtra( "ids" ) );
		assertEquals( 2, intent.getIntExtra( "i", -1 ) );
		assertTrue( intent.getBooleanExtra( "transition", false ) );
	}

	/** Each row of the list as laid out on the page: its texts and what its price, distance and closes-in views draw. */
	private static List<String> rows( ListView list )
	{
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
		{
			// A fresh view per position, with no recycled view.
			View row = list.getAdapter().getView( i, null, list );
			// Exact list width, unbounded height. Measuring and laying out first lets the custom
			// views work out what they draw.
			row.measure( View.MeasureSpec.makeMeasureSpec( list.getWidth(), View.MeasureSpec.EXACTLY ), View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
			row.layout( 0, 0, row.getMeasuredWidth(), row.getMeasuredHeight() );
			List<String> texts = TestSupport.texts( row, new ArrayList<>() );
			// Drawn texts come after the row's TextView texts.
			texts.addAll( TestSupport.drawnTexts( row ) );
			rows.add( String.join( "|", texts ) );
		}
		return rows;
	}
}
