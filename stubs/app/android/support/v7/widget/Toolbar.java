// Stand-in for appcompat-v7's Toolbar (not on Maven Central): the framework toolbar under the
// support name, so layouts can inflate it and Activity.setActionBar can take it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends the framework Toolbar here, while appcompat's Toolbar extends ViewGroup.
 */
public class Toolbar extends android.widget.Toolbar
{
	public Toolbar( Context context )
	{
		super( context );
	}

	public Toolbar( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public Toolbar( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
	}
}
