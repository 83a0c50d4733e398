// Stand-in for the design library's Snackbar (not on Maven Central): a bar with a message and an
// optional action button at the bottom of the activity's content frame (or the highest
// FrameLayout above the given view). Clicking the action runs its listener and dismisses the
// bar; only one bar shows at a time, a new one replaces the current one.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class Snackbar
{
	public static final int LENGTH_INDEFINITE = -2;

	private static final long LONG_MILLIS = 2750;
	private static WeakReference<Snackbar> current = new WeakReference<>( null );

	private final ViewGroup parent;
	private final int duration;
	private final LinearLayout bar;
	private final TextView actionView;

	private Snackbar( ViewGroup parent, CharSequence text, int duration )
	{
		this.parent = parent;
		this.duration = duration;
		final Context context = parent.getContext();
		final float density = context.getResources().getDisplayMetrics().density;
		final int padding = Math.round( 16 * density );

		bar = new LinearLayout( context );
		bar.setOrientation( LinearLayout.HORIZONTAL );
		bar.setGravity( Gravity.CENTER_VERTICAL );
		bar.setBackgroundColor( 0xFF323232 );
		bar.setElevation( 6 * density );
		bar.setMinimumHeight( Math.round( 48 * density ) );
		// Swallows touches so nothing beneath the bar is clicked through it.
		bar.setClickable( true );

		final TextView messageView = new TextView( context );
		messageView.setText( text );
		messageView.setTextColor( Color.WHITE );
		messageView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
		messageView.setMaxLines( 2 );
		messageView.setEllipsize( TextUtils.TruncateAt.END );
		messageView.setPadding( padding, padding * 7 / 8, padding, padding * 7 / 8 );
		bar.addView( messageView, new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1 ) );

		actionView = new TextView( context );
		actionView.setAllCaps( true );
		actionView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
		final TypedArray a = context.obtainStyledAttributes( new int[] { android.R.attr.colorAccent } );
		actionView.setTextColor( a.getColor( 0, 0xFFFFC107 ) );
		a.recycle();
		actionView.setPadding( padding / 2, padding, padding, padding );
		actionView.setVisibility( View.GONE );
		bar.addView( actionView, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
	}

	/**
	 * @param duration LENGTH_INDEFINITE keeps the bar until its action is clicked or another bar
	 *                 replaces it; a positive value is milliseconds, anything else about 3 s.
	 */
	public static Snackbar make( View view, CharSequence text, int duration )
	{
		final ViewGroup parent = findSuitableParent( view );
		if ( parent == null )
			throw new IllegalArgumentException( "No suitable parent found from the given view" );
		return new Snackbar( parent, text, duration );
	}

	/** The content frame above the view, else the highest FrameLayout on the way up. */
	private static ViewGroup findSuitableParent( View view )
	{
		ViewGroup fallback = null;
		while ( view != null )
		{
			if ( view instanceof FrameLayout )
			{
				if ( view.getId() == android.R.id.content )
					return (ViewGroup) view;
				fallback = (ViewGroup) view;
			}
			final ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
		}
		return fallback;
	}

	public Snackbar setAction( int resId, final View.OnClickListener listener )
	{
		actionView.setText( resId );
		actionView.setVisibility( View.VISIBLE );
		actionView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				listener.onClick( v );
				dismiss();
			}
		} );
		return this;
	}

	/** Shows the bar on the main thread; callers may be on any thread. */
	public void show()
	{
		if ( Looper.myLooper() == Looper.getMainLooper() )
			showNow();
		else
			new Handler( Looper.getMainLooper() ).post( this::showNow );
	}

	private void showNow()
	{
		final Snackbar shown = current.get();
		if ( shown != null && shown != this )
			shown.dismiss();
		if ( bar.getParent() == null )
			parent.addView( bar, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM ) );
		current = new WeakReference<>( this );
		if ( duration != LENGTH_INDEFINITE )
			bar.postDelayed( this::dismiss, duration > 0 ? duration : LONG_MILLIS );
	}

	private void dismiss()
	{
		parent.removeView( bar );
		if ( current.get() == this )
			current.clear();
	}
}
