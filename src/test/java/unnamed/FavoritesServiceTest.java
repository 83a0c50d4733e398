package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

/**
 * The favorite ids of FavoritesService: a toggle adds or removes the id, the set is written to
 * the preferences file and the save request carries the group id and every id.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesServiceTest
{
	private static GasStation station( String ouid )
	{
		return new GasStation( ouid, ouid, new LatLng( 52.5, 13.4 ), null, 1.5, Calendars.now(), true, -1.0, "", "",
			new OpeningHours[0], new OpeningOverride[0] );
	}

	/** The preferences file as written to disk, once the pending writes are done. */
	private static String prefsFile() throws Exception
	{
		Class.forName( "android.app.QueuedWork" ).getMethod( "waitToFinish" ).invoke( null );
		File file = new File( RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/com.jallebex.richtigtanken_preferences.xml" );
		return new String( Files.readAllBytes( file.toPath() ), "UTF-8" );
	}

	@Test
	public void toggleKeepsPersistsAndSavesTheIds() throws Exception
	{
		TestSupport.startServer();
		AppSettings.setFuelType( "Diesel" );
		FavoritesService favorites = Application.getInstance( FavoritesService.class );
		GasStation aral = station( "ber-01" ), jet = station( "ber-05" );

		// A person's taps, each answered before the next (RequestManager doesn't order requests
		// sent at once).
		assertTrue( favorites.toggleFavorite( aral ) );
		TestSupport.settle();
		assertTrue( favorites.toggleFavorite( jet ) );
		TestSupport.settle();
		assertFalse( favorites.toggleFavorite( aral ) );
		assertFalse( favorites.isFavorite( aral ) );
		assertTrue( favorites.isFavorite( jet ) );
		assertEquals( Collections.singleton( "ber-05" ), AppSettings.getFavorites() );
		String file = prefsFile();
		assertTrue( file, file.contains( "<string>ber-05</string>" ) && !file.contains( "ber-01" ) );

		// The save request's body, and what the server keeps for the group.
		UUID group = AppSettings.getFavoritesId();
		assertEquals( "{\"GroupId\":\"" + group + "\",\"Favorites\":[{\"StationOuid\":\"ber-05\"}]}",
			Application.gson.toJson( new FavoriteIds( group, AppSettings.getFavorites() ) ) );
		TestSupport.settle();
		assertEquals( Collections.singletonList( "ber-05" ), TestSupport.savedFavorites( group ) );

		// The refresh after the toggle brings the station from the server.
		assertEquals( 1, favorites.getStations().length );
		assertEquals( "JET Schöneberg", favorites.getStations()[0].getName() );
		assertEquals( 1.74, favorites.getMinPrice(), 1e-9 );

		// Removing the last one empties the list.
		assertFalse( favorites.toggleFavorite( jet ) );
		TestSupport.settle();
		assertArrayEquals( new GasStation[0], favorites.getStations() );
	}
}
