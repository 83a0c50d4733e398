// Stand-in for appcompat's ActionBarDrawerToggle: puts a code-drawn three-bar icon (in place of
// DrawerArrowDrawable) on the toolbar's navigation button, toggles the START drawer with it and
// keeps its content description in step: the open text while closed, the close text while open.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener
{
	private final DrawerLayout drawerLayout;
	private final Toolbar toolbar;
	private final int openDescRes;
	private final int closeDescRes;

	public ActionBarDrawerToggle( Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescRes, int closeDescRes )
	{
		this.drawerLayout = drawerLayout;
		this.toolbar = toolbar;
		this.openDescRes = openDescRes;
		this.closeDescRes = closeDescRes;

		toolbar.setNavigationIcon( new BarsDrawable( toolbar.getContext() ) );
		toolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Unlike appcompat's toggle, this ignores the drawer's lock mode, so a drawer
				// locked open or closed is still closed or opened on a tap.
				if ( drawerLayout.isDrawerOpen( GravityCompat.START ) )
					drawerLayout.closeDrawer( GravityCompat.START );
				else
					drawerLayout.openDrawer( GravityCompat.START );
			}
		} );
	}

	/** Sets the navigation button's description from the drawer's current state. */
	public void syncState()
	{
		toolbar.setNavigationContentDescription( drawerLayout.isDrawerOpen( GravityCompat.START ) ? closeDescRes : openDescRes );
	}

	public void onConfigurationChanged( Configuration newConfig )
	{
		syncState();
	}

	/**
	 * Empty here, so the bars never animate; appcompat's toggle moves its drawable between bars
	 * and arrow by slideOffset.
	 */
	@Override
	public void onDrawerSlide( View drawerView, float slideOffset )
	{
	}

	@Override
	public void onDrawerOpened( View drawerView )
	{
		syncState();
	}

	@Override
	public void onDrawerClosed( View drawerView )
	{
		syncState();
	}

	@Override
	public void onDrawerStateChanged( int newState )
	{
		// Appcompat's toggle does nothing on a state change; this stub re-syncs the description at
		// every change.
		syncState();
	}

	/** Three horizontal bars, 18 x 2 dp with 3 dp gaps, in the toolbar's control colour. */
	private static class BarsDrawable extends Drawable
	{
		private final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		private final float density;

		BarsDrawable( Context context )
		{
			density = context.getResources().getDisplayMetrics().density;
			final TypedArray a = context.obtainStyledAttributes( new int[] { android.R.attr.colorControlNormal } );
			paint.setColor( a.getColor( 0, Color.WHITE ) );
			a.recycle();
		}

		@Override
		public void draw( Canvas canvas )
		{
			final float left = getBounds().exactCenterX() - 9 * density;
			final float top = getBounds().exactCenterY() - 6 * density;
			for ( int i = 0; i < 3; i++ )
				canvas.drawRect( left, top + i * 5 * density, left + 18 * density, top + ( i * 5 + 2 ) * density, paint );
		}

		@Override
		public int getIntrinsicWidth()
		{
			return Math.round( 24 * density );
		}

		@Override
		public int getIntrinsicHeight()
		{
			return Math.round( 24 * density );
		}

		@Override
		public void setAlpha( int alpha )
		{
			paint.setAlpha( alpha );
			invalidateSelf();
		}

		@Override
		public void setColorFilter( ColorFilter colorFilter )
		{
			paint.setColorFilter( colorFilter );
			invalidateSelf();
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.TRANSLUCENT;
		}
	}
}
