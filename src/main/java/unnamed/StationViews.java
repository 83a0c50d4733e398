package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.Comparator;

/**
 * List adapter over the stations of a StationSource, one station row each, and the orders the
 * services sort them in.
 */
public class StationViews extends BaseAdapter
{
	/**
	 * Cheapest first; closed stations have a NaN price, which Double.compare puts last.
	 */
	public static final Comparator<GasStation> PRICE_COMPARATOR = new Comparator<GasStation>()
	{
		@Override
		public int compare( GasStation a, GasStation b )
		{
			return Double.compare( a.getPrice(), b.getPrice() );
		}
	};

	/**
	 * Nearest to the user first.
	 */
	public static final Comparator<GasStation> DISTANCE_COMPARATOR = new Comparator<GasStation>()
	{
		@Override
		public int compare( GasStation a, GasStation b )
		{
			return Double.compare( a.distanceToUser(), b.distanceToUser() );
		}
	};

	/**
	 * Nearest to the location of the nearest search (the tracker's manual location) first.
	 */
	public static final Comparator<GasStation> NEAREST_COMPARATOR = new Comparator<GasStation>()
	{
		@Override
		public int compare( GasStation a, GasStation b )
		{
			// Looked up on every comparison, so a sort uses the tracker's current location.
			final LatLng location = Application.getInstance( LocationTracker.class ).getLatLng();
			return Double.compare( a.distanceTo( location ), b.distanceTo( location ) );
		}
	};

	/**
	 * Read on every call, so the adapter shows the source's current array; a redraw still needs
	 * notifyDataSetChanged.
	 */
	private final StationSource source;
	/**
	 * True for the search results, false for the favorites; passed on to the row binder.
	 */
	private final boolean searchResults;

	public StationViews( StationSource source, boolean searchResults )
	{
		this.source = source;
		this.searchResults = searchResults;
	}

	public GasStation[] getStations()
	{
		return source.getStations();
	}

	@Override
	public int getCount()
	{
		return getStations().length;
	}

	@Override
	public Object getItem( int position )
	{
		return getStations()[position];
	}

	@Override
	public long getItemId( int position )
	{
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View root = convertView;
		// The style is fixed at inflation: a recycled row keeps its old layout after the setting
		// changes.
		if (root == null)
			root = LayoutInflater.from( parent.getContext() ).inflate(
				AppSettings.isOldStyle() ? R.layout.station_list_item_old : R.layout.station_list_item, parent, false );
		// Bound through R.id.container, the view a click hands on for the transition; the root
		// goes back to the list.
		StationRowBinder.bindStation( getStations()[position],
			new ListItemBuilder( (ViewGroup) root.findViewById( R.id.container ) ), searchResults );
		return root;
	}
}
