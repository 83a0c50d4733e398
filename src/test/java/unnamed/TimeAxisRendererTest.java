package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.charting.chart.StepLineChart;
import com.jallebex.richtigtanken.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The price chart's time axis (AxisTicks, TimeAxisRenderer) for each zoom range of the details
 * screen: which ticks it labels, where, and the opening-hour bands behind them. Positions are read
 * back from the pixels through the chart's own transformer, to the nearest 10 minutes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimeAxisRendererTest
{
	/**
	 * One hour in milliseconds, the unit of the chart's x values.
	 */
	private static final long HOUR = 3600000;

	@Test
	public void labelsTicksAndBandsForEachZoomRange()
	{
		TestSupport.startServer();
		// Open Monday to Friday 06:00-22:00, Saturday 20:00-24:00 (a band into Sunday), Sunday closed.
		List<OpeningHours> hours = new ArrayList<>();
		// Days are numbered from Monday as 1, so 6 below is Saturday.
		for (int day = 1; day <= 5; day++)
			hours.add( new OpeningHours( day, TimeOfDay.parse( "06:00" ), TimeOfDay.parse( "22:00" ) ) );
		// Closing at MIDNIGHT ends the Saturday band at Sunday 00:00, as in "04-12 20:00 - 04-13
		// 00:00".
		hours.add( new OpeningHours( 6, TimeOfDay.parse( "20:00" ), TimeOfDay.MIDNIGHT ) );
		GasStation station = new GasStation( "s", "S", new LatLng( 52, 13 ), null, 1.5, Calendars.now(), true, -1.0, null, null,
			hours.toArray( new OpeningHours[0] ), new OpeningOverride[0] );

		// Thursday 10 April 20:20 to Monday 9 June 18:00, laid out as on the details screen.
		long start = at( "2025-04-10T20:20" ), end = at( "2025-06-09T18:00" );
		// The chart lives in a bare activity, and draw reads positions through the left axis's
		// transformer.
		StepLineChart chart = new StepLineChart( Robolectric.buildActivity( Activity.class ).setup().get() );
		chart.getXAxis().setStation( station );
		chart.getAxisRight().setEnabled( false );
		chart.setData( new LineData( Arrays.asList( new DataSet( Arrays.asList( new ChartValue( 1.60f, start ),
			new ChartValue( 1.65f, at( "2025-04-20T08:00" ) ), new ChartValue( 1.58f, end ) ), "Diesel" ) ) ) );
		// 720x400 matches the bitmap that draw paints into.
		chart.measure( View.MeasureSpec.makeMeasureSpec( 720, View.MeasureSpec.EXACTLY ), View.MeasureSpec.makeMeasureSpec( 400, View.MeasureSpec.EXACTLY ) );
		chart.layout( 0, 0, 720, 400 );

		// All: Mondays on top, months below (mid-month, the last at the right edge).
		assertEquals( Arrays.asList( "Mo. 14.@04-14 00:00", "Mo. 21.@04-21 00:00", "Mo. 28.@04-28 00:00", "Mo. 5.@05-05 00:00", "Mo. 12.@05-12 00:00",
			"Mo. 19.@05-19 00:00", "Mo. 26.@05-26 00:00", "Mo. 2.@06-02 00:00", "Mo. 9.@06-09 00:00", "|", "Apr.@04-16 00:00", "Mai@05-16 00:00",
			"Juni@06-09 18:00", "|", "06-09 06:00 - 06-09 22:00" ), draw( chart, end - start, 1 ) );
		// A month from the left edge: still weeks.
		assertEquals( Arrays.asList( "Mo. 14.@04-14 00:00", "Mo. 21.@04-21 00:00", "Mo. 28.@04-28 00:00", "Mo. 5.@05-05 00:00", "|",
			"Apr.@04-16 00:00", "Mai@05-10 20:20" ), draw( chart, 30 * 24 * HOUR, 0 ) );
		// A week: days at noon, and every band including the partly shown last day.
		assertEquals( Arrays.asList( "Fr. 11.@04-11 12:00", "Sa. 12.@04-12 12:00", "So. 13.@04-13 12:00", "Mo. 14.@04-14 12:00", "Di. 15.@04-15 12:00",
			"Mi. 16.@04-16 12:00", "Do. 17.@04-17 12:00", "|", "Apr.@04-16 00:00", "|", "04-10 06:00 - 04-10 22:00", "04-11 06:00 - 04-11 22:00",
			"04-12 20:00 - 04-13 00:00", "04-14 06:00 - 04-14 22:00", "04-15 06:00 - 04-15 22:00", "04-16 06:00 - 04-16 22:00",
			"04-17 06:00 - 04-17 22:00" ), draw( chart, 7 * 24 * HOUR, 7 ) );
		// A day: every third full hour, the day at noon and the month at both edges.
		assertEquals( Arrays.asList( "21:00@04-10 21:00", "00:00@04-11 00:00", "03:00@04-11 03:00", "06:00@04-11 06:00", "09:00@04-11 09:00",
			"12:00@04-11 12:00", "15:00@04-11 15:00", "18:00@04-11 18:00", "|", "Fr. 11.@04-11 12:00", "Apr.@04-10 20:20", "Apr.@04-11 20:20" ),
			draw( chart, 24 * HOUR, 0 ) );
		// An hour: half-hour ticks, labelled at the full hour only.
		assertEquals( Arrays.asList( "@04-10 20:30", "21:00@04-10 21:00", "|", "Apr.@04-10 20:20", "Apr.@04-10 21:20" ), draw( chart, HOUR, 0 ) );
	}

	private static long at( String time )
	{
		// The same system zone as time() uses, so the expected local times hold in any zone.
		return LocalDateTime.parse( time ).atZone( ZoneId.systemDefault() ).toInstant().toEpochMilli();
	}

	/**
	 * Zooms as the zoom buttons do, to the window's width at the left edge, and returns the labels
	 * above the content, "|", those below and, if bands > 0, "|" and the last bands opening-hour
	 * bands within the window, each as label@time or start - end.
	 */
	private static List<String> draw( StepLineChart chart, long window, int bands )
	{
		final ViewPortHandler viewPort = chart.getViewPortHandler();
		viewPort.refresh( viewPort.getScaleMatrix(), chart );
		// The scale is the data span over the window: here about 59.9 days, so a 30-day window
		// gives about 2 and a full-span window gives 1. The pivot 0,0 keeps the left edge at the
		// start.
		viewPort.refresh( viewPort.getZoomMatrix( (chart.getLineData().getXMax() - chart.getLineData().getXMin()) / window, 1, 0, 0 ), chart );
		final ValueTransformer transformer = chart.getTransformer( YAxis.AxisPosition.LEFT );
		final List<String> top = new ArrayList<>(), bottom = new ArrayList<>(), rects = new ArrayList<>();
		chart.draw( new Canvas( Bitmap.createBitmap( 720, 400, Bitmap.Config.ARGB_8888 ) )
		{
			@Override
			public void drawText( String text, float x, float y, Paint paint )
			{
				// Text left of the content is the Y axis and text inside the content is not an
				// axis label, so only text above or below the content is kept.
				if (x >= viewPort.getContentLeft() && (y < viewPort.getContentTop() || y > viewPort.getContentBottom()))
					(y < viewPort.getContentTop() ? top : bottom).add( text + "@" + time( transformer, x ) );
			}

			@Override
			public void drawRect( float left, float t, float right, float b, Paint paint )
			{
				// Any band that overlaps the content is kept, so a partly shown day counts too.
				if (right > viewPort.getContentLeft() && left < viewPort.getContentRight())
					rects.add( time( transformer, left ) + " - " + time( transformer, right ) );
			}
		} );
		top.add( "|" );
		top.addAll( bottom );
		if (bands > 0)
		{
			top.add( "|" );
			// The last bands rectangles are the latest days in the window; with fewer drawn,
			// subList throws.
			top.addAll( rects.subList( rects.size() - bands, rects.size() ) );
		}
		return top;
	}

	private static String time( ValueTransformer transformer, float x )
	{
		// Rounded in local time: zones such as +5:45 start their hours off the UTC ten minutes.
		double value = transformer.pixelToValue( x, 0 ).x;
		long offset = ZoneId.systemDefault().getRules().getOffset( Instant.ofEpochMilli( (long) value ) ).getTotalSeconds() * 1000L;
		// This rounds to the nearest 10 minutes in local time; for example, 20:24:59 gives 20:20
		// and 20:25:00 gives 20:30, since Math.round rounds halves up.
		long millis = Math.round( (value + offset) / 600000 ) * 600000 - offset;
		return DateTimeFormatter.ofPattern( "MM-dd HH:mm" ).format( Instant.ofEpochMilli( millis ).atZone( ZoneId.systemDefault() ) );
	}
}
