// Stand-in for support-v4's ParcelableCompatCreatorHoneycombMR2Stub (package-private in the r7
// jar): a class-loader-aware Parcelable.Creator over ParcelableCompatCreatorCallbacks.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

public final class CreatorApi13
{
	private CreatorApi13()
	{
	}

	public static <T> Parcelable.Creator<T> create( final ParcelableCompatCreatorCallbacks<T> callbacks )
	{
		return new Parcelable.ClassLoaderCreator<T>()
		{
			@Override
			public T createFromParcel( Parcel source )
			{
				return callbacks.createFromParcel( source, null );
			}

			@Override
			public T createFromParcel( Parcel source, ClassLoader loader )
			{
				return callbacks.createFromParcel( source, loader );
			}

			@Override
			public T[] newArray( int size )
			{
				return callbacks.newArray( size );
			}
		};
	}
}
