/*
 * Parses hand-written fuel API JSON through the station, dated-price and price-statistics adapters
 * and checks both the values read back and which broken inputs are rejected. Station JSON goes
 * through the local read helper straight into StationAdapter.readStation. Prices and statistics go
 * through the shared Application.gson, so they exercise the type adapters registered there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.stream.JsonReader;
import com.jallebex.richtigtanken.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The fuel API's type adapters: stations (StationAdapter with its checks, opening hours and
 * overrides), dated prices (DatedPriceTypeAdapter) and price statistics (FuelPriceSummaryTypeAdapter).
 */
@RunWith(RobolectricTestRunner.class)
public class StationAdapterTest
{
	/**
	 * A full station with unknown members ('Extra', 'Alt', 'Note', 'Other') placed between known
	 * ones, some holding nested arrays and objects, so the adapter has to skip them whatever their
	 * shape. The second price has no Fuel, and the second override has no IsOpen.
	 */
	private static final String STATION = "{'Ouid':'a1','Name':'Aral Mitte','Vendor':'Aral','Extra':{'x':[1,{'y':2}]},"
		+ "'Coordinates':{'Latitude':52.5,'Alt':3,'Longitude':13.4},"
		+ "'Address':{'Street':'Hauptstr. 1','PostalCode':'10115','Country':'DE','City':'Berlin'},"
		+ "'Prices':[{'Fuel':'Diesel','Price':1.559,'LastUpdate':'2025-05-01T08:15:00'},{'Price':1.7,'LastUpdate':'2025-05-01T07:00:00'}],"
		+ "'IsOpen':true,'ClosesIn':42.0,"
		+ "'FullOpenings':{'Openings':[{'Day':1,'Start':'06:00:00','Note':'x','End':'22:00:00'},{'Day':0,'Start':'00:00:00','End':'00:00:00'}],'Other':[1],"
		+ "'PublicHoliday':[{'Day':7,'Start':'08:00:00','End':'20:00:00'}],"
		+ "'Overrides':[{'IsOpen':false,'Start':'2025-05-03T12:00:00','End':'2025-05-05T00:00:00'},{'Start':'2025-05-06T20:00:00','End':'2025-05-07T00:00:00'}]}}";

	@Test
	public void stationWithItsOpeningHoursAndOverrides() throws IOException
	{
		// Vendor becomes the display name; Name is not used.
		GasStation station = read( STATION );
		assertEquals( "a1", station.getOuid() );
		assertEquals( "Aral", station.getDisplayName() );
		assertEquals( new LatLng( 52.5, 13.4 ), station.getCoordinates() );
		assertEquals( "Hauptstr. 1", station.getStreet() );
		// The address joins PostalCode and City, while Street stays separate.
		assertEquals( "10115 Berlin", station.getAddress() );
		// Only the first price counts.
		assertEquals( 1.559, station.getPrice(), 0 );
		// LastUpdate comes from the first price's entry, the same one that supplies the price.
		assertEquals( "01.05.2025 08:15", station.getLastUpdate().format( "dd.MM.yyyy HH:mm" ) );
		assertTrue( station.isOpen() );
		assertEquals( 42, station.getClosesIn(), 0 );

		List<String> openings = new ArrayList<>();
		for (OpeningHours hours : station.getOpenings())
			openings.add( hours.getDay() + " " + hours );
		// Regular openings keep their given order and are followed by the public-holiday list. Day
		// 0 with 00:00 to 00:00 prints as open all day.
		assertEquals( "[Monday 06:00 - 22:00, Sunday 24 Stunden geöffnet, PublicHoliday 08:00 - 20:00]", openings.toString() );
		OpeningOverride[] overrides = station.getOverrides();
		assertEquals( 2, overrides.length );
		assertFalse( overrides[0].isOpen() );
		assertEquals( "03.05.2025 12:00 - 05.05.2025 00:00", overrides[0].toString() );
		// A missing IsOpen reads as closed.
		assertFalse( overrides[1].isOpen() );
		// An end at the midnight after the start's own day prints as 24:00 without a date. Compare
		// the first override, whose end two days later keeps its full date.
		assertEquals( "06.05.2025 20:00 - 24:00", overrides[1].toString() );
	}

	@Test
	public void incompleteStationsAreRejected() throws IOException
	{
		// Renaming a required key (Longitude, City, LastUpdate) or making the price NaN must raise
		// the adapter's InvalidResponseException. fail carries the replacement text so a run shows
		// which case got through.
		for (String[] broken : new String[][] {
			{ "'Longitude':13.4", "'Lng':13.4" },
			{ "'City':'Berlin'", "'Town':'Berlin'" },
			{ "'LastUpdate':'2025-05-01T08:15:00'", "'Updated':'2025-05-01T08:15:00'" },
			{ "'Price':1.559", "'Price':NaN" } })
			try
			{
				read( STATION.replace( broken[0], broken[1] ) );
				fail( broken[1] );
			}
			catch (InvalidResponseException expected)
			{
			}
		// Dropping Ouid or IsOpen, or using day 8 (outside the 0 to 7 shown above), is reported as
		// IllegalArgumentException or IllegalStateException instead.
		for (String[] broken : new String[][] { { "'Ouid':'a1',", "" }, { "'IsOpen':true,", "" }, { "'Day':1", "'Day':8" } })
			try
			{
				read( STATION.replace( broken[0], broken[1] ) );
				fail( broken[0] );
			}
			catch (IllegalArgumentException | IllegalStateException expected)
			{
			}
	}

	@Test
	public void datedPricesAndStatistics()
	{
		// The unknown Extra array between Date and Price must be skipped.
		Price[] prices = Application.gson.fromJson( "[{\"Date\":\"2025-05-01T08:15:00\",\"Extra\":[1],\"Price\":1.559}]", Price[].class );
		assertEquals( 1.559, prices[0].getPrice(), 0 );
		// Date is read as local time in the system zone and stored as epoch milliseconds.
		assertEquals( LocalDateTime.parse( "2025-05-01T08:15:00" ).atZone( ZoneId.systemDefault() ).toInstant().toEpochMilli(), prices[0].getDateMillis() );

		// The second entry has no Count and no FuelType Id.
		PriceStats[] stats = Application.gson.fromJson( "[{\"FuelType\":{\"Id\":1,\"Name\":\"Diesel\"},\"Min\":1.5,\"Count\":3,\"Max\":1.7,\"Average\":1.6},"
			+ "{\"Min\":1.8,\"Max\":1.8,\"Average\":1.9,\"FuelType\":{\"Name\":\"Super\"}}]", PriceStats[].class );
		assertEquals( new PriceStats( 1.5, 1.7, 1.6, "Diesel" ), stats[0] );
		// One price only: the average is that price.
		assertEquals( new PriceStats( 1.8, 1.8, 1.8, "Super" ), stats[1] );
		try
		{
			// Missing Max is rejected.
			Application.gson.fromJson( "[{\"Min\":1.5,\"Average\":1.6,\"FuelType\":{\"Name\":\"Diesel\"}}]", PriceStats[].class );
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	private static GasStation read( String json ) throws IOException
	{
		// Single quotes turn into double quotes here. Without leniency the unquoted NaN would fail
		// in the reader itself rather than in the adapter's own check.
		JsonReader reader = new JsonReader( new StringReader( json.replace( '\'', '"' ) ) );
		reader.setLenient( true );
		return new StationAdapter().readStation( reader );
	}
}
