/*
 * Takes one feedback round trip under Robolectric: MainActivity starts visible against the test
 * server, its feedback menu item starts FeedbackActivity, and that activity is built from the
 * recorded intent. The test types text, sends from the toolbar menu, unwraps the chooser to the
 * mail intent and reads each attachment back through the content resolver. Native graphics mode
 * lets the screen and map be drawn and the PNGs decoded with real sizes.
 */
package com.jallebex.richtigtanken.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;

/**
 * Job 13: the map page's feedback item takes a picture of the screen and of the map, shows both
 * with a text field, and sends them as an e-mail whose attachments the mail app reads through
 * the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest
{
	@Test
	public void feedbackMailCarriesScreenAndMap() throws Exception
	{
		TestSupport.startServer();
		TestSupport.setLocation( 52.52, 13.405 );
		AppSettings.setFuelType( "Diesel" );
		// visible() attaches the window, so the screen has been laid out when it is captured.
		MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().visible().get();
		TestSupport.settle();

		shadowOf( main ).clickMenuItem( R.id.action_feedback );
		// Runs queued main-thread work so the started activity is recorded before it is read.
		shadowOf( Looper.getMainLooper() ).idle();
		Intent started = shadowOf( main ).getNextStartedActivity();
		assertEquals( FeedbackActivity.class.getName(), started.getComponent().getClassName() );
		FeedbackActivity feedback = Robolectric.buildActivity( FeedbackActivity.class, started ).setup().get();
		// Both pictures must be set before sending; null drawables would mean a capture failed.
		assertNotNull( ((ImageView) feedback.findViewById( R.id.image1 )).getDrawable() );
		assertNotNull( ((ImageView) feedback.findViewById( R.id.image2 )).getDrawable() );

		((EditText) feedback.findViewById( R.id.editText )).setText( "Preis stimmt nicht" );
		((Toolbar) feedback.findViewById( R.id.toolbar )).getMenu().performIdentifierAction( R.id.action_send_feedback, 0 );
		// The chooser wraps the real mail intent, which EXTRA_INTENT carries.
		Intent chooser = shadowOf( feedback ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		// SEND_MULTIPLE because two files are attached; only the first recipient is checked.
		assertEquals( Intent.ACTION_SEND_MULTIPLE, mail.getAction() );
		assertEquals( "Preis stimmt nicht", mail.getStringExtra( Intent.EXTRA_TEXT ) );
		assertEquals( "feedback@fuelapp.example", mail.getStringArrayExtra( Intent.EXTRA_EMAIL )[0] );

		// Both pictures, as the mail app reads them: PNGs scaled to 1000 px on the longer side.
		List<String> sizes = new ArrayList<>();
		// Attachment order matters: the screen comes first, then the map.
		ArrayList<Uri> attachments = mail.getParcelableArrayListExtra( Intent.EXTRA_STREAM );
		for (Uri uri : attachments)
		{
			// The content type is answered by the provider that serves the URIs.
			assertEquals( "image/png", feedback.getContentResolver().getType( uri ) );
			try (InputStream in = feedback.getContentResolver().openInputStream( uri ))
			{
				Bitmap image = BitmapFactory.decodeStream( in );
				// Taking the larger of width and height checks the longer side whether the picture
				// is portrait or landscape.
				sizes.add( uri.getLastPathSegment() + " " + Math.max( image.getWidth(), image.getHeight() ) );
			}
		}
		assertEquals( List.of( "screen.png 1000", "map.png 1000" ), sizes );
	}
}
