// Stand-in for appcompat's AlertDialog: the builder is the framework AlertDialog.Builder.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public final class Dialogs
{
	private Dialogs()
	{
	}

	/** Builds ordinary alert dialogs: titles, messages, item lists, adapters and buttons. */
	public static class ListDialogBuilder extends AlertDialog.Builder
	{
		public ListDialogBuilder( Context context )
		{
			super( context );
		}
	}
}
