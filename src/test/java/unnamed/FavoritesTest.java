package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Job 9: stars on the list page's rows make favorites, kept in the settings and saved to the
 * server; the favorites page lists them with their prices, the drawer badge counts them, refresh
 * fetches them again and the sort toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
	private static ListView page( MainActivity activity, int position )
	{
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". Position 1
		// is the list page, 2 the favorites.
		return (ListView) activity.getFragmentManager().findFragmentByTag( "android:switcher:" + R.id.pager + ":" + position ).getView().findViewById( R.id.station_list );
	}

	/** The first text (vendor or name) and the city line of each row, in list order. */
	private static List<String> rows( ListView list )
	{
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// A null convertView makes the adapter build a fresh row, so the star's state reflects
			// the adapter's data.
			View row = list.getAdapter().getView( i, null, list );
			rows.add( ((TextView) row.findViewById( R.id.name )).getText() + ", " + ((TextView) row.findViewById( R.id.city )).getText() );
		}
		return rows;
	}

	@Test
	public void starredStationsAreSavedAndListedWithPrices() throws Exception
	{
		// 10:00 on a working day: all three stations are open.
		TestSupport.setServerTime( 10, 0 );
		TestSupport.startServer();
		TestSupport.setLocation( 52.52, 13.405 );
		AppSettings.setFuelType( "Diesel" );
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().visible().get();
		TestSupport.settle();

		// The star of three rows of the list page: JET (1.740, 24 h), Rasthof Fläming (1.628,
		// 24 h, 59 km) and Esso (1.623, open 5-24 h).
		ListView list = page( activity, 1 );
		List<String> starred = Arrays.asList( "ber-05", "rte-01", "ber-03" );
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (starred.contains( ((GasStation) list.getAdapter().getItem( i )).getOuid() ))
			{
				View star = list.getAdapter().getView( i, null, list ).findViewById( R.id.add_to_fav );
				star.performClick();
				assertTrue( star.isSelected() );
				// Settle after each click so that save to the server ends before the next star is
				// clicked.
				TestSupport.settle();
			}

		assertEquals( new HashSet<>( starred ), AppSettings.getFavorites() );
		// The settings and the server must hold the same set.
		assertEquals( new HashSet<>( starred ), new HashSet<>( TestSupport.savedFavorites( AppSettings.getFavoritesId() ) ) );

		ListView favorites = page( activity, 2 );
		// By default sorted by price: Esso 1.623, Aral 1.628, JET 1.740.
		assertEquals( Arrays.asList( "Esso, 10969 Berlin", "Aral, 14929 Treuenbrietzen", "JET, 10827 Berlin" ), rows( favorites ) );
		// The badge shows the count and the lowest price, its third decimal as a superscript
		// (1.623).
		assertEquals( "3 ab 1.62³ €/l", TestSupport.badge( activity, R.id.navigation_item_favorites ) );

		// Sorted by distance from the user at Alexanderplatz.
		TextView sort = (TextView) ((View) favorites.getParent().getParent()).findViewById( R.id.station_list_sort );
		sort.performClick();
		assertEquals( activity.getString( R.string.station_list_sort_distance ), sort.getText().toString() );
		assertEquals( Arrays.asList( "Esso, 10969 Berlin", "JET, 10827 Berlin", "Aral, 14929 Treuenbrietzen" ), rows( favorites ) );
		assertEquals( SortOrder.Distance, AppSettings.getFavoritesSort() );
		// A second click restores the price order that the refreshed list below is checked in.
		sort.performClick();

		// 3:00: Esso is closed; refresh brings its missing price, which sorts last.
		TestSupport.setServerTime( 3, 0 );
		((View) favorites.getParent().getParent()).findViewById( R.id.station_list_refresh ).performClick();
		TestSupport.settle();
		// A station without a price sorts after all priced ones.
		assertEquals( Arrays.asList( "Aral, 14929 Treuenbrietzen", "JET, 10827 Berlin", "Esso, 10969 Berlin" ), rows( favorites ) );
		// With Esso unpriced, the minimum becomes Aral's 1.628.
		assertEquals( "3 ab 1.62⁸ €/l", TestSupport.badge( activity, R.id.navigation_item_favorites ) );
	}
}
