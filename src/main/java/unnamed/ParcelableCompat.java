/*
 * Builds a Parcelable.Creator from callbacks. It uses CreatorApi13 on HONEYCOMB_MR2 and later, and
 * LegacyCreator on older platforms.
 */
package unnamed;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

public class ParcelableCompat {
    public static <T> Parcelable.Creator<T> createCreator(ParcelableCompatCreatorCallbacks<T> parcelableParser) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return CreatorApi13.create(parcelableParser);
        } else {
            return new LegacyCreator<>(parcelableParser);
        }
    }

    /**
     * Older platforms have no class-loader-aware creator, so createFromParcel passes a null
     * ClassLoader to the callbacks.
     */
    static class LegacyCreator<T> implements Parcelable.Creator<T> {
        final ParcelableCompatCreatorCallbacks<T> parser;

        public LegacyCreator(ParcelableCompatCreatorCallbacks<T> parcelableParser) {
            this.parser = parcelableParser;
        }

        @Override public T createFromParcel(Parcel parcelable) {
            return parser.createFromParcel(parcelable, null);
        }

        @Override public T[] newArray(int size) {
            return parser.newArray(size);
        }
    }
}
