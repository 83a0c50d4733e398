/*
 * Fills the shared station list screen with the favorites. Each list hook the base class asks for
 * (adapter, loading flag, sort order, empty text) is answered from the FavoritesService instance.
 * The refresh button is made visible and, when clicked, posts a refresh request on the application
 * bus.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.common.eventbus.Subscribe;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

/**
 * Favorites page of the main pager: the favorite stations with fresh prices, a sort toggle and a
 * refresh button.
 */
public class FavoritesFragment extends StationListFragment
{
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// The button only posts a request. The service's loading event then reaches the subscriber
		// below, which updates the spinner.
		final View refresh = view.findViewById( R.id.station_list_refresh );
		refresh.setVisibility( View.VISIBLE );
		refresh.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Application.post( new FavoritesRefreshRequest() );
			}
		} );
	}

	/**
	 * The event carries no state, so updateLoading reads the loading flag from the service again.
	 */
	@Subscribe
	public void onFavoritesRefreshingEvent( FavoritesRefreshingEvent event )
	{
		updateLoading();
	}

	@Override
	protected StationViews getAdapter()
	{
		return Application.getInstance( FavoritesService.class ).getAdapter();
	}

	@Override
	protected boolean isLoading()
	{
		return Application.getInstance( FavoritesService.class ).isLoading();
	}

	@Override
	protected SortOrder getSortOrder()
	{
		return Application.getInstance( FavoritesService.class ).getSortOrder();
	}

	@Override
	protected void toggleSortOrder()
	{
		Application.getInstance( FavoritesService.class ).toggleSortOrder();
	}

	@Override
	protected int getEmptyText()
	{
		return R.string.favorites_empty;
	}
}
