// Stand-in for Google Maps' MapFragment (Play Services maps, not on Maven Central): a fragment
// whose view is a MapFragmentHolder built from the "MapOptions" argument. The holder, and with
// it the map, is kept when the view is recreated.
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;

public class BaseMapFragment extends Fragment
{
	private MapFragmentHolder holder;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		if ( holder == null )
		{
			Bundle args = getArguments();
			holder = new MapFragmentHolder( inflater.getContext(), args == null ? null : (GoogleMapOptions) args.getParcelable( "MapOptions" ) );
			holder.onCreate( savedInstanceState );
		}
		else if ( holder.getParent() != null )
		{
			( (ViewGroup) holder.getParent() ).removeView( holder );
		}
		return holder;
	}

	/**
	 * The map, or null before the view exists.
	 */
	public GoogleMapWrapper getMap()
	{
		return holder == null ? null : holder.getMap();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if ( holder != null )
			holder.onResume();
	}

	@Override
	public void onPause()
	{
		if ( holder != null )
			holder.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if ( holder != null )
			holder.onDestroy();
		super.onDestroy();
	}
}
