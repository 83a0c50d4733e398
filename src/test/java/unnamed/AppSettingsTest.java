package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/**
 * What a fresh install reads from AppSettings: the defaults, which the settings screens show too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest
{
	@Test
	public void freshInstallDefaults()
	{
		// No fuel type (the first start asks for it), no vendor filter, no favorites.
		assertNull( AppSettings.getFuelType() );
		assertNull( AppSettings.getVendor() );
		assertEquals( 0, AppSettings.getVendorCache().length );
		assertTrue( AppSettings.getFavorites().isEmpty() );
		assertEquals( SortOrder.Price, AppSettings.getStationsSort() );
		assertEquals( SortOrder.Price, AppSettings.getFavoritesSort() );

		// The same values as the android:defaultValue of the preference screens.
		assertEquals( "0", AppSettings.getStartScreen() );
		assertEquals( 2, AppSettings.getRotation() );
		assertEquals( 10, AppSettings.getNearestNumberStations() );
		assertEquals( 10, AppSettings.getNearestAddStations() );
		assertEquals( 50, AppSettings.getWindowNumberStations() );
		assertEquals( 10, AppSettings.getWindowAddStations() );
		assertEquals( 50, AppSettings.getRouteNumberStations() );
		assertEquals( 20, AppSettings.getRouteAddStations() );
		assertEquals( 3000, AppSettings.getRouteMaxDistance() );
		assertEquals( new HashSet<>( Arrays.asList( "0", "1", "2", "3", "4" ) ), AppSettings.getDetails() );
		assertTrue( AppSettings.isShowAds() && AppSettings.isFlip() && AppSettings.isCluster() );
		assertFalse( AppSettings.isDarkTheme() || AppSettings.isOldStyle() || AppSettings.isHighAccuracy() || AppSettings.isNoLocationMessage()
			|| AppSettings.isSdLogo() || AppSettings.isStartInWindow() || AppSettings.isEndNearestOnMove() );

		// The favorites group id is made once and then kept.
		assertEquals( AppSettings.getFavoritesId(), AppSettings.getFavoritesId() );
	}
}
