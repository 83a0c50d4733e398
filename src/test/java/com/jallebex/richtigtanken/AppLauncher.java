package com.jallebex.richtigtanken;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.FuelTypeSelector;
import unnamed.GasStation;
import unnamed.StationService;

/**
 * The app's start on this machine: Robolectric plays the device, this class plays its host.
 * It starts the stub server, gives the device the location of -Dlocation=LAT,LNG (none: no fix),
 * starts MainActivity as the launcher would, lets the main looper run until the requests in flight
 * are answered, answers the first-start fuel-type prompt with -Dfueltype=NAME, then writes a PNG of
 * the screen to target/screens/main.png and prints the info header and the station list rows.
 * Run it with the README's start command; `mvn test` does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher
{
	@Test
	public void start() throws Exception
	{
		TestSupport.startServer();
		String location = System.getProperty( "location", "" );
		if (!location.isEmpty())
		{
			String[] latLng = location.split( "," );
			// Expects "LAT,LNG". A value without a comma throws ArrayIndexOutOfBoundsException,
			// and a non-number throws NumberFormatException.
			TestSupport.setLocation( Double.parseDouble( latLng[0].trim() ), Double.parseDouble( latLng[1].trim() ) );
		}

		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().visible().get();
		// Lets the first requests finish before looking for the first-start prompt.
		TestSupport.settle();

		String fuelType = System.getProperty( "fueltype", "" );
		// Without the property, or without a showing AlertDialog, the prompt is left untouched.
		if (!fuelType.isEmpty() && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
		{
			String[] fuelTypes = Application.getInstance( FuelTypeSelector.class ).getFuelTypes();
			// Matches case-insensitively. An unknown name clicks nothing, so the prompt stays open
			// in the screenshot.
			for (int i = 0; i < fuelTypes.length; i++)
				if (fuelTypes[i].equalsIgnoreCase( fuelType ))
					shadowOf( (AlertDialog) ShadowDialog.getLatestDialog() ).clickOnItem( i );
			// Lets the requests the choice starts finish before drawing.
			TestSupport.settle();
		}

		View screen = activity.getWindow().getDecorView();
		// Sized to the decor view, which is 720x1280 px for w360dp-h640dp at xhdpi (2x).
		Bitmap bitmap = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888 );
		screen.draw( new Canvas( bitmap ) );
		File png = new File( "target/screens/main.png" );
		// Creates target/screens on the first run; FileOutputStream fails if the folder is
		// missing.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream( png ))
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "Screen: " + png.getAbsolutePath() );

		System.out.println( "Info header:" );
		for (int id : new int[] { R.id.line1, R.id.line21, R.id.line22 })
			System.out.println( "  " + ((TextView) activity.findViewById( id )).getText() );

		ListAdapter rows = Application.getInstance( StationService.class ).getAdapter();
		System.out.println( "Station list (" + rows.getCount() + " rows):" );
		for (int i = 0; i < rows.getCount(); i++)
		{
			List<String> texts = TestSupport.texts( rows.getView( i, null, new FrameLayout( activity ) ), new ArrayList<>() );
			// Price and distance are drawn by PriceView and DistanceView, not held as text.
			GasStation station = (GasStation) rows.getItem( i );
			// Locale.GERMANY prints decimal commas, e.g. "1,679 €/l, 2,4 km". distanceToUser is
			// divided by 1000 to get km.
			texts.add( String.format( Locale.GERMANY, "%.3f €/l, %.1f km", station.getPrice(), station.distanceToUser() / 1000 ) );
			System.out.println( "  " + String.join( " | ", texts ) );
		}
	}
}
