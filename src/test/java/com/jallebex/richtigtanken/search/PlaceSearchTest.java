package com.jallebex.richtigtanken.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.MapCircle;
import unnamed.Prediction;
import unnamed.StationService;

/**
 * Job 3: the drawer's "nearest" opens the location page, typing a place lists suggestions from
 * the Places proxy, picking one runs a nearest search around it; the place is kept in the search
 * history and can be deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest
{
	@Test
	public void pickedSuggestionSearchesAroundThePlaceAndStaysInHistory()
	{
		MainActivity main = TestSupport.startMain( 52.52, 13.405, "Diesel" );

		ShadowActivity.IntentForResult request = TestSupport.openFromDrawer( main, R.id.navigation_item_nearest );
		// The search page is built from the request MainActivity made, and the result is handed
		// back by hand below, since the built activities do not pass results between them.
		LocationRouteActivity search = Robolectric.buildActivity( LocationRouteActivity.class, request.intent ).setup().visible().get();
		((EditText) search.findViewById( R.id.address_src )).setText( "Köln" );
		// Lets the suggestion request answer before the rows are read.
		TestSupport.settle();
		ViewGroup rows = search.findViewById( R.id.history );
		// Nearest to the device (Berlin) first.
		assertEquals( List.of( "Deutz, Köln, Deutschland", "Domplatte, Köln, Deutschland", "Köln, Deutschland" ), TestSupport.texts( rows, new ArrayList<>() ) );
		// Row 2 is "Köln, Deutschland", the city itself.
		rows.getChildAt( 2 ).performClick();
		assertTrue( search.isFinishing() );
		assertEquals( Activity.RESULT_OK, shadowOf( search ).getResultCode() );
		// The result carries null data, so the search around the place must not depend on the
		// returned intent.
		shadowOf( main ).receiveResult( request.intent, Activity.RESULT_OK, null );
		TestSupport.settle();

		// Stations around Köln (50.93753, 6.96028) in the list, and the radius circle there on the map.
		List<String> list = new ArrayList<>();
		ListAdapter stations = Application.getInstance( StationService.class ).getAdapter();
		for (int i = 0; i < stations.getCount(); i++)
			list.add( String.join( " | ", TestSupport.texts( stations.getView( i, null, new FrameLayout( main ) ), new ArrayList<>() ) ) );
		assertEquals( list.toString(), 10, list.size() );
		// From Berlin, the ten nearest would hold no station in Köln.
		assertEquals( list.toString(), 3, list.stream().filter( row -> row.endsWith( " Köln" ) ).count() );
		MapCircle circle = TestSupport.map( main ).getCircles().get( 0 );
		assertEquals( 50.93753, circle.getCenter().latitude, 1e-6 );
		assertEquals( 6.96028, circle.getCenter().longitude, 1e-6 );

		// The pick is in the history (history icon first), and a long press deletes it.
		TestSupport.joinThread( "saveHistorySearch" );
		LocationRouteActivity again = Robolectric.buildActivity( LocationRouteActivity.class, request.intent ).setup().visible().get();
		rows = again.findViewById( R.id.history );
		assertEquals( List.of( "Köln, Deutschland" ), TestSupport.texts( rows, new ArrayList<>() ) );
		((EditText) again.findViewById( R.id.address_src )).setText( "Köln" );
		TestSupport.settle();
		// The history entry comes first and is not repeated among the suggestions, so "Köln,
		// Deutschland" appears only once.
		assertEquals( List.of( "Köln, Deutschland", "Deutz, Köln, Deutschland", "Domplatte, Köln, Deutschland" ), TestSupport.texts( rows, new ArrayList<>() ) );
		assertEquals( R.drawable.ic_search_result_history, shadowOf( ((ImageView) rows.getChildAt( 0 ).findViewById( R.id.search_history_icon )).getDrawable() ).getCreatedFromResId() );
		// A long press on a plain suggestion opens no dialog. Only history rows can be deleted.
		rows.getChildAt( 1 ).performLongClick();
		assertTrue( ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() );
		rows.getChildAt( 0 ).performLongClick();
		// Item 0 of the history row's dialog deletes the entry.
		shadowOf( (AlertDialog) ShadowDialog.getLatestDialog() ).clickOnItem( 0 );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( List.of( "Deutz, Köln, Deutschland", "Domplatte, Köln, Deutschland" ), TestSupport.texts( rows, new ArrayList<>() ) );
		LocationRouteActivity third = Robolectric.buildActivity( LocationRouteActivity.class, request.intent ).setup().visible().get();
		// With the history empty, a new page hides the list entirely.
		assertEquals( View.GONE, third.findViewById( R.id.history ).getVisibility() );

		// A suggestion of a single term shows that term.
		assertEquals( "Deutschland", Application.gson.fromJson( "{'terms':[{'value':'Deutschland'}]}", Prediction.class ).getMainText() );
	}
}
