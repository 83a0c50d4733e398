package com.jallebex.richtigtanken.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.views.RTTextView;

import unnamed.AppLifecycleTracker;
import unnamed.ScreenChangedEvent;
import unnamed.FavoritesService;
import unnamed.FuelTypeSelector;
import unnamed.FuelTypeChangedEvent;
import unnamed.VendorChangedEvent;
import com.google.common.util.concurrent.ListenableFuture;
import unnamed.MenuIconTinter;
import unnamed.AddressResolver;
import unnamed.ValueCallback;
import unnamed.RouteServiceManager;
import unnamed.SearchRadius;
import unnamed.SearchSource;
import unnamed.StringResources;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.Futures;
import unnamed.VendorSelector;

public class InfoFragment extends Fragment
{
	/**
	 * These views are set in onViewCreated and stay null until then, which refreshLines checks
	 * through line1Text.
	 */
	private RTTextView line1Text;
	private RTTextView line2Text;
	private RTTextView line3Text;
	private View block2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		// Registration starts before the view exists, so events can arrive early; refreshLines
		// returns early in that case.
		Application.register( this );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_info, container, false);
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		Application.unregister( this );
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated( view, savedInstanceState );

		line1Text = (RTTextView)view.findViewById( R.id.line1 );

		line2Text = (RTTextView)view.findViewById( R.id.line21);
		line2Text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
				builder.setTitle( StringResources.getString( R.string.dialog_title_search_settings ) )
					.setItems( R.array.items_search_settings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Item 0 of items_search_settings opens the fuel type dialog and item
							// 1 the vendor dialog; any other index only dismisses.
							switch (which)
							{
								case 0:
									Application.getInstance( FuelTypeSelector.class ).showDialog( getActivity() );
									break;
								case 1:
									Application.getInstance( VendorSelector.class ).showVendorDialog( getActivity() );
									break;
							}
							dialog.dismiss();
						}
					} );

				builder.setNegativeButton( R.string.dialog_button_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
					}
				});
				
				builder.show();
			}
		});

		line3Text = (RTTextView)view.findViewById( R.id.line22);

		block2 = view.findViewById( R.id.block2 );
		final ImageView collapse = (ImageView)view.findViewById( R.id.collapse );
		collapse.setImageDrawable( MenuIconTinter.tintedDrawable( getActivity(), R.drawable.ic_action_navigation_collapse, R.color.toolbarIcons ) );
		collapse.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if (block2.getVisibility() == View.VISIBLE)
				{
					// collapse
					
					final int initialHeight = block2.getMeasuredHeight();

					// Shrinks the height linearly from the measured height to 0, then hides the
					// block on the final frame so it stops taking space; for example, 200 px at
					// time 0.25 gives 150 px.
					Animation a = new Animation()
					{
						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t)
						{
							if (interpolatedTime == 1)
							{
								block2.setVisibility( View.GONE );
							} else
							{
								block2.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
								block2.requestLayout();
							}
						}

						@Override
						public boolean willChangeBounds()
						{
							return true;
						}
					};
					// The duration in ms equals the height in dp, so taller blocks animate longer;
					// for example, 300 px at density 2 gives 150 ms.
					a.setDuration( (int) (initialHeight / block2.getContext().getResources().getDisplayMetrics().density) );
					block2.startAnimation( a );
					
					collapse.setImageDrawable( MenuIconTinter.tintedDrawable( getActivity(), R.drawable.ic_action_navigation_expand, R.color.toolbarIcons ) );
				}
				else
				{
					// expand

					block2.measure( View.MeasureSpec.makeMeasureSpec( ((View) block2.getParent()).getWidth(), View.MeasureSpec.EXACTLY ),
						View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
					// The block was measured just above at the parent's width with unbounded
					// height, so this is its full content height even while it is gone.
					final int targetHeight = block2.getMeasuredHeight();

					// Setting the height to 0 before showing the block keeps it from flashing at
					// full size before the first animation frame.
					block2.getLayoutParams().height = 0;
					block2.setVisibility( View.VISIBLE );
					Animation a = new Animation()
					{
						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t)
						{
							// On the last frame the height returns to WRAP_CONTENT so later
							// content can resize the block; earlier frames scale the measured
							// height, so 0.5 of 120 px gives 60 px.
							block2.getLayoutParams().height = interpolatedTime == 1
								? ViewGroup.LayoutParams.WRAP_CONTENT
								: (int) (targetHeight * interpolatedTime);
							block2.requestLayout();
						}

						@Override
						public boolean willChangeBounds()
						{
							return true;
						}
					};
					a.setDuration( (int) (targetHeight / block2.getContext().getResources().getDisplayMetrics().density) );
					block2.startAnimation( a );

					collapse.setImageDrawable( MenuIconTinter.tintedDrawable( getActivity(), R.drawable.ic_action_navigation_collapse, R.color.toolbarIcons ) );
				}
			}
		});
	}
	
	@Subscribe
	public void onInfoRefreshEvent( SearchRadius event )
	{
		// The event carries its own mask of lines to refresh.
		refreshLines( event.getLineMask() );
	}

	@Subscribe
	public void onFuelTypeChangedEvent( FuelTypeChangedEvent event )
	{
		// A fuel type change affects line 2, and line 1 where it told of the missing fuel type.
		refreshLines( 4 + 1 );
	}
	
	@Subscribe
	public void onVendorChangedEvent( VendorChangedEvent event )
	{
		refreshLines( 4 );
	}
	
	@Subscribe
	public void onSelectedPageChangedEvent( ScreenChangedEvent event )
	{
		refreshLines( 1 + 2 + 4 );
	}
	
	private void refreshLines( int lineMask )
	{
		if (line1Text == null)
			return;
		
		if ((lineMask & 4) != 0)
			updateLine2();
		if ((lineMask & 2) != 0)
			updateLine3();
		if ((lineMask & 1) != 0)
			updateLine1();
	}

	private void updateLine2()
	{
		StringBuilder sb = new StringBuilder();
		// Without a fuel type the vendor is ignored and "not defined" is shown; otherwise a set
		// vendor is appended as "Type (Vendor)".
		String type = Application.getInstance( FuelTypeSelector.class ).getFuelType();
		String vendor = Application.getInstance( VendorSelector.class ).getVendorOrNull();

		if (type != null)
		{
			if (vendor == null)
			{
				line2Text.setText( type );
			}
			else
			{
				sb.append( type ).append( " (" ).append( vendor ).append( ')' );
				line2Text.setText( sb.toString() );
			}
		}
		else
		{
			line2Text.setText( StringResources.getString( R.string.not_defined ) );
		}
	}

	private void updateLine3()
	{
		final ListenableFuture<String> future;
		final String loadingText;

		switch (Application.getInstance( AppLifecycleTracker.class ).getScreen())
		{
			case MAP:
			case STATIONS:
				SearchSource rs = Application.getInstance( RouteServiceManager.class ).getRouteService();

				line3Text.setCompoundDrawablesWithIntrinsicBounds( rs.getIconResId(), 0, 0, 0 );
				ListenableFuture<String> title = rs.getTitle();
				// A title that is already resolved is shown at once, with no loading text.
				if (title.isDone())
				{
					line3Text.setText( Futures.getUnchecked( title ) );
					return;
				}
				
				future = rs.getTitle();
				loadingText = StringResources.getString( R.string.loading );
				break;

			case FAVORITES:
				line3Text.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_infoview_my_location, 0, 0, 0 );
				future = Application.getInstance( FavoritesService.class ).getLocationStatus();
				loadingText = "Lade...";
				break;

			default:
				return;
		}

		AddressResolver.addCallbackWithDefault( future, loadingText, new ValueCallback<String>()
		{
			@Override
			public void onResult(String result)
			{
				line3Text.setText( result );
			}
		} );
	}

	private void updateLine1()
	{
		String text = null;

		switch (Application.getInstance( AppLifecycleTracker.class ).getScreen())
		{
			case MAP:
			case STATIONS:
				SearchSource search = Application.getInstance( RouteServiceManager.class ).getRouteService();
				text = search.getStatusText();
				search.isIncomplete();
				
				line1Text.setText( text );
				break;

			case FAVORITES:
				text = Application.getInstance( FavoritesService.class ).getTitle();
				line1Text.setText( text );
				break;

			default:
				return;
		}
	}
}
