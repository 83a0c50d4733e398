package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

/**
 * List page of the main pager: the stations of the current search with a sort toggle and a
 * loading state. A row opens the station details.
 */
public class StationListFragment extends Fragment
{
	private TextView sortView;
	private TextView emptyView;
	private View loadingView;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View view = inflater.inflate( R.layout.fragment_station_list, container, false );
		// The adapter belongs to StationService and outlives this view; the fragment only attaches
		// it.
		final StationViews adapter = getAdapter();

		emptyView = (TextView) view.findViewById( R.id.station_list_empty );
		loadingView = view.findViewById( R.id.station_list_loading );

		final ListView list = (ListView) view.findViewById( R.id.station_list );
		// Shown whenever the adapter is empty; updateLoading switches its text between loading and
		// empty.
		list.setEmptyView( emptyView );
		list.setAdapter( adapter );
		list.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View row, int position, long id )
			{
				// The row's station view carries the station id as its transition name.
				Application.post( new StationRefs( adapter.getStations(), position, row.findViewById( R.id.container ) ) );
			}
		} );

		sortView = (TextView) view.findViewById( R.id.station_list_sort );
		sortView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The label is refreshed here, because this fragment subscribes to no sort-order
				// event.
				toggleSortOrder();
				updateSortOrder();
			}
		} );

		// Initial state is set before registering, since no event arrives until the loading state
		// changes.
		updateSortOrder();
		updateLoading();

		// Registered for the view's lifetime, so events never reach a fragment without views.
		Application.register( this );
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Application.unregister( this );
	}

	@Subscribe
	public void onLoadingStateEvent( LoadingStateEvent event )
	{
		updateLoading();
	}

	/**
	 * Overridable, so a subclass can list another source with its own loading and sort state.
	 */
	protected StationViews getAdapter()
	{
		return Application.getInstance( StationService.class ).getAdapter();
	}

	protected boolean isLoading()
	{
		return Application.getInstance( StationService.class ).isLoading();
	}

	protected SortOrder getSortOrder()
	{
		return Application.getInstance( StationService.class ).getSortOrder();
	}

	protected void toggleSortOrder()
	{
		Application.getInstance( StationService.class ).toggleSortOrder();
	}

	/**
	 * Text of an empty list once loading is over.
	 */
	protected int getEmptyText()
	{
		return R.string.station_list_empty;
	}

	protected void updateLoading()
	{
		final boolean loading = isLoading();
		// The spinner and the empty text both follow the service, so they agree after every
		// LoadingStateEvent.
		loadingView.setVisibility( loading ? View.VISIBLE : View.GONE );
		emptyView.setText( loading ? R.string.loading : getEmptyText() );
	}

	private void updateSortOrder()
	{
		sortView.setText( getSortOrder() == SortOrder.Price ? R.string.station_list_sort_price : R.string.station_list_sort_distance );
	}
}
