package com.jallebex.richtigtanken.details;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Job 11: the details' local average, truncated to three decimals, keeps the last digit of an
 * exact three-decimal average that the sum of doubles holds slightly below it. Its own class, as
 * the app's services outlive a test within one JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalStatisticsTest
{
	@Test
	public void localAverageKeepsAnExactLastDigit()
	{
		// 10:00 on a working day: the ten stations around München average exactly 1.618.
		TestSupport.setServerTime( 10, 0 );
		StationDetailsActivity details = TestSupport.openDetails( 48.1372, 11.57548, "Diesel", "muc-01" );
		View page = details.getFragmentManager().getFragments().get( 0 ).getView();
		// Entries 3 to 5 are the average, its last digit drawn separately, and "Ø". Truncating a
		// sum just below 1.618 would give "7".
		assertEquals( Arrays.asList( "1.61", "8", "Ø" ), TestSupport.drawnTexts( page.findViewById( R.id.statview1 ) ).subList( 3, 6 ) );
	}
}
