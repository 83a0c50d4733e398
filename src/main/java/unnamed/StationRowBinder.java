package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.views.ClosesInView;
import com.jallebex.richtigtanken.views.DistanceView;

import java.util.Comparator;

/**
 * Binds a station into the station row (layout station_row) and handles the favorite star on it.
 */
public class StationRowBinder
{
	/**
	 * Order of the cluster list dialog: cheapest first, closed stations last.
	 */
	public static final Comparator<GasStation> comparator = StationViews.PRICE_COMPARATOR;

	/**
	 * Fills name, street, city, price, distance, closes-in and the favorite star; a tap on the star
	 * toggles the favorite. searchResult is set for rows of the current search: during a nearest
	 * search their distance is measured from the searched location, as the station list sorts it;
	 * all other rows measure it from the user.
	 */
	public static void bindStation( final GasStation station, ListItemBuilder views, boolean searchResult )
	{
		// views must wrap the row container; every field is looked up by id inside it.
		final View row = views
			.setText( R.id.name, station.getDisplayName() )
			.setText( R.id.street, station.getStreet() )
			.setText( R.id.city, station.getAddress() )
			.set( R.id.price, station.getPrice() )
			.build();
		// Named by the station id for the shared-element transition into the details screen.
		row.setTransitionName( station.getOuid() );

		((DistanceView) row.findViewById( R.id.distance )).setDistance( getDistance( station, searchResult ) );

		// As on the map markers, only a closing time within the hour is shown.
		final ClosesInView closesIn = (ClosesInView) row.findViewById( R.id.closes_in );
		closesIn.setMinutes( (int) station.getClosesIn() );
		// Values from 1 to 59 show the view; zero, negative values and 60 or more hide it.
		closesIn.setVisibility( station.getClosesIn() > 0 && station.getClosesIn() < 60 ? View.VISIBLE : View.GONE );

		final ImageView star = (ImageView) row.findViewById( R.id.add_to_fav );
		showFavorite( star, Application.getInstance( FavoritesService.class ).isFavorite( station ) );
		// A new listener on every bind, so a recycled row toggles the station it now shows.
		star.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The star shows the state toggleFavorite returns, so it stays in step with the
				// service.
				showFavorite( star, Application.getInstance( FavoritesService.class ).toggleFavorite( station ) );
			}
		} );
	}

	private static double getDistance( GasStation station, boolean searchResult )
	{
		// During a nearest search this is the searched place. While it is null, the distance to
		// the user is used.
		final LatLng searchLocation = Application.getInstance( LocationTracker.class ).getLatLng();
		if (searchResult && searchLocation != null
				&& Application.getInstance( RouteServiceManager.class ).getRouteService().getType() == SearchSource.SearchType.NEAREST)
			return station.distanceTo( searchLocation );
		return station.distanceToUser();
	}

	/**
	 * The star stays visible as a control: selected and opaque for a favorite, faded otherwise.
	 */
	private static void showFavorite( ImageView star, boolean favorite )
	{
		star.setVisibility( View.VISIBLE );
		star.setSelected( favorite );
		star.setAlpha( favorite ? 1f : 0.3f );
	}
}
