// Stand-in for support-v13's FragmentPagerAdapter: pages are framework android.app.Fragments,
// shown by the support-v4 r7 ViewPager. Each page's fragment is kept by the fragment manager
// under the tag "android:switcher:<pager id>:<position>" and detached, not removed, when the
// pager drops it.
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerBase extends PagerAdapter
{
	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private Fragment primaryItem;

	public FragmentPagerBase( FragmentManager fragmentManager )
	{
		this.fragmentManager = fragmentManager;
	}

	/** Creates the fragment of a page that the fragment manager does not hold yet. */
	public abstract Fragment getItem( int position );

	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		if ( transaction == null )
			transaction = fragmentManager.beginTransaction();

		// The tag uses the position itself, whereas support-v13's adapter uses getItemId, which
		// subclasses can override and which defaults to the position.
		final String tag = "android:switcher:" + container.getId() + ":" + position;
		Fragment fragment = fragmentManager.findFragmentByTag( tag );
		if ( fragment != null )
		{
			transaction.attach( fragment );
		}
		else
		{
			fragment = getItem( position );
			transaction.add( container.getId(), fragment, tag );
		}

		if ( fragment != primaryItem )
		{
			fragment.setMenuVisibility( false );
			fragment.setUserVisibleHint( false );
		}
		return fragment;
	}

	@Override
	public void destroyItem( ViewGroup container, int position, Object object )
	{
		if ( transaction == null )
			transaction = fragmentManager.beginTransaction();
		transaction.detach( (Fragment) object );
	}

	/** Only the current page's fragment shows its options menu and counts as visible. */
	@Override
	public void setPrimaryItem( ViewGroup container, int position, Object object )
	{
		final Fragment fragment = (Fragment) object;
		if ( fragment != primaryItem )
		{
			if ( primaryItem != null )
			{
				primaryItem.setMenuVisibility( false );
				primaryItem.setUserVisibleHint( false );
			}
			if ( fragment != null )
			{
				fragment.setMenuVisibility( true );
				fragment.setUserVisibleHint( true );
			}
			primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate( ViewGroup container )
	{
		if ( transaction != null )
		{
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject( View view, Object object )
	{
		return ( (Fragment) object ).getView() == view;
	}
}
