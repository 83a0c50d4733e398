// Stand-in for support-v4's DrawerLayout (not in the r7 jar): a FrameLayout whose first child is
// the content and whose child with a START (or LEFT/RIGHT/END) layout_gravity is a drawer, kept
// hidden until opened. Opening slides the drawer in over a scrim; a tap outside it or
// closeDrawer slides it out. isDrawerOpen changes at once; the listener hears the slide and,
// when it ends, opened/closed and the idle state. No edge-swipe dragging.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Tracks openDrawer, the drawer that counts as open, apart from shownDrawer, the one on screen or
 * still sliding, and moves both through slide and settle, with onScreen as the visible fraction
 * that layout and the scrim read. Unlike the support DrawerLayout, FrameLayout's own gravity
 * layout places the drawers, and the back key does not close an open drawer.
 */
public class DrawerLayout extends FrameLayout
{
	public interface DrawerListener
	{
		void onDrawerSlide( View drawerView, float slideOffset );

		void onDrawerOpened( View drawerView );

		void onDrawerClosed( View drawerView );

		void onDrawerStateChanged( int newState );
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_SETTLING = 2;

	private static final int SCRIM_COLOR = 0x99000000;
	private static final long SLIDE_MILLIS = 250;

	private DrawerListener listener;
	private View openDrawer;
	private View shownDrawer;
	private float onScreen;
	private ValueAnimator animator;

	public DrawerLayout( Context context )
	{
		super( context );
	}

	public DrawerLayout( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public DrawerLayout( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
	}

	public void setDrawerListener( DrawerListener listener )
	{
		this.listener = listener;
	}

	public void openDrawer( int gravity )
	{
		final View drawer = findDrawer( gravity );
		if ( drawer == null )
			throw new IllegalArgumentException( "No drawer view found with gravity " + gravity );
		if ( openDrawer == drawer )
			return;
		openDrawer = drawer;
		slide( drawer, true );
	}

	public void closeDrawer( int gravity )
	{
		final View drawer = findDrawer( gravity );
		if ( drawer == null )
			throw new IllegalArgumentException( "No drawer view found with gravity " + gravity );
		if ( openDrawer != drawer )
			return;
		openDrawer = null;
		slide( drawer, false );
	}

	public boolean isDrawerOpen( int gravity )
	{
		final View drawer = findDrawer( gravity );
		return drawer != null && openDrawer == drawer;
	}

	private int absoluteEdge( int gravity )
	{
		return Gravity.getAbsoluteGravity( gravity, getLayoutDirection() ) & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	private boolean isDrawer( View child )
	{
		final int edge = absoluteEdge( ( (LayoutParams) child.getLayoutParams() ).gravity );
		return edge == Gravity.LEFT || edge == Gravity.RIGHT;
	}

	private View findDrawer( int gravity )
	{
		final int edge = absoluteEdge( gravity );
		for ( int i = 0; i < getChildCount(); i++ )
		{
			final View child = getChildAt( i );
			if ( isDrawer( child ) && absoluteEdge( ( (LayoutParams) child.getLayoutParams() ).gravity ) == edge )
				return child;
		}
		return null;
	}

	/** The translation that puts a drawer just outside its edge. */
	private float hiddenOffset( View drawer )
	{
		final int width = drawer.getWidth();
		return absoluteEdge( ( (LayoutParams) drawer.getLayoutParams() ).gravity ) == Gravity.LEFT ? -width : width;
	}

	private void setOnScreen( View drawer, float fraction )
	{
		onScreen = fraction;
		drawer.setTranslationX( hiddenOffset( drawer ) * ( 1 - fraction ) );
		invalidate();
	}

	private void slide( final View drawer, final boolean open )
	{
		if ( animator != null )
			animator.cancel();
		// Only one drawer shows at a time; another one still sliding is put away at once.
		if ( shownDrawer != null && shownDrawer != drawer )
			settle( shownDrawer, false );
		shownDrawer = drawer;
		drawer.setVisibility( VISIBLE );
		if ( listener != null )
			listener.onDrawerStateChanged( STATE_SETTLING );

		if ( !isLaidOut() || !ValueAnimator.areAnimatorsEnabled() )
		{
			settle( drawer, open );
			return;
		}
		animator = ValueAnimator.ofFloat( onScreen, open ? 1 : 0 );
		animator.setDuration( SLIDE_MILLIS );
		animator.addUpdateListener( animation ->
		{
			setOnScreen( drawer, (Float) animation.getAnimatedValue() );
			if ( listener != null )
				listener.onDrawerSlide( drawer, onScreen );
		} );
		animator.addListener( new AnimatorListenerAdapter()
		{
			private boolean cancelled;

			@Override
			public void onAnimationCancel( Animator animation )
			{
				cancelled = true;
			}

			@Override
			public void onAnimationEnd( Animator animation )
			{
				if ( !cancelled )
					settle( drawer, open );
			}
		} );
		animator.start();
	}

	private void settle( View drawer, boolean open )
	{
		animator = null;
		setOnScreen( drawer, open ? 1 : 0 );
		if ( !open )
		{
			drawer.setVisibility( INVISIBLE );
			shownDrawer = null;
			onScreen = 0;
		}
		if ( listener != null )
		{
			listener.onDrawerSlide( drawer, open ? 1 : 0 );
			if ( open )
				listener.onDrawerOpened( drawer );
			else
				listener.onDrawerClosed( drawer );
			listener.onDrawerStateChanged( STATE_IDLE );
		}
	}

	@Override
	public void onViewAdded( View child )
	{
		super.onViewAdded( child );
		if ( isDrawer( child ) )
			child.setVisibility( INVISIBLE );
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		super.onLayout( changed, left, top, right, bottom );
		if ( shownDrawer != null && animator == null )
			setOnScreen( shownDrawer, onScreen );
	}

	@Override
	protected boolean drawChild( Canvas canvas, View child, long drawingTime )
	{
		// The scrim dims everything drawn beneath the sliding drawer.
		if ( child == shownDrawer && onScreen > 0 )
			canvas.drawColor( ( (int) ( ( SCRIM_COLOR >>> 24 ) * onScreen ) << 24 ) | ( SCRIM_COLOR & 0xFFFFFF ) );
		return super.drawChild( canvas, child, drawingTime );
	}

	private boolean isOutsideOpenDrawer( MotionEvent event )
	{
		return openDrawer != null && ( event.getX() < openDrawer.getLeft() || event.getX() >= openDrawer.getRight() );
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent event )
	{
		if ( event.getActionMasked() == MotionEvent.ACTION_DOWN && isOutsideOpenDrawer( event ) )
			return true;
		return super.onInterceptTouchEvent( event );
	}

	/** While a drawer is open, touches outside it are swallowed, and a tap there closes it. */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( openDrawer == null )
			return super.onTouchEvent( event );
		if ( event.getActionMasked() == MotionEvent.ACTION_UP && isOutsideOpenDrawer( event ) )
			closeDrawer( ( (LayoutParams) openDrawer.getLayoutParams() ).gravity );
		return true;
	}
}
