/*
 * Turns clusters into map markers with rendered bitmap icons and hands them to MarkerCache. update
 * first lets the cache keep markers whose clusters are unchanged, then builds and adds markers for
 * the remaining clusters. createIcon inflates one of three layouts: single station, flipped single
 * station for dirty clusters, or multi-station cluster. It fills the layout, sets a normal or
 * minimum-price background from theme attributes, draws it to a bitmap and caches the icon by the
 * cluster's flags.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.List;

class MarkerRenderer {

	/**
	 * These hold the last view built from each layout and are passed back to ListItemBuilder, so
	 * one view per layout is reused between icons.
	 */
	private View markerView, flipMarkerView, clusterView;
	private final MarkerOptions markerOptions = new MarkerOptions();
	/**
	 * Icons are keyed only by getFlags(), so any cluster with equal flags gets the same icon.
	 * Anything that should change the drawing must therefore be encoded in the flags. At most 30
	 * icons are kept.
	 */
	private final Cache<Integer, MarkerIcon> iconCache = CacheBuilder
			.newBuilder().maximumSize(30L).build();
	private final MarkerCache markerCache;

	public MarkerRenderer(MarkerCache markerCache) {
		this.markerCache = markerCache;
	}

	private MarkerIcon createIcon(MapCluster c) {
		double price = c.getMinPrice();
		// The minimum-price background is used when the cluster's lowest price equals
		// StationService's overall minimum. A NaN price, meaning no price, never counts.
		boolean isPriceReduced = !Double.isNaN(price)
				&& price == Application.getInstance(StationService.class).getMinPrice();
		boolean isClosingSoon = false;
		boolean isFavorite = false;
		List<GasStation> stations = c.getStations();
		// Closing-soon and favourite state only apply to a cluster of exactly one station. For
		// larger clusters both stay false.
		if (stations.size() == 1) {
			GasStation station = stations.get(0);
			// Only a getClosesIn() value strictly between 0 and 60 counts. For example, 30 sets
			// the clock and 0 does not.
			isClosingSoon = station.getClosesIn() > 0 && station.getClosesIn() < 60;
			isFavorite = Application.getInstance(FavoritesService.class).isFavorite(station);
		}
		MarkerIcon icon = iconCache.getIfPresent(c.getFlags());
		if (icon != null) {
			return icon;
		}

		Drawable background, minBackground;
		View view;
		if (c.getCount() == 1) {
			if (c.isDirty()) {
				view = ListItemBuilder
						.create(c.getContext(), flipMarkerView, null,
								R.layout.station_marker_flip)
						.set(R.id.add_to_fav, isFavorite)
						.set(R.id.price, price)
						.set(R.id.clock, isClosingSoon).build();
				this.flipMarkerView = view;
				// The first attribute gives the normal background and the second the minimum-price
				// one. The TypedArray is recycled once both drawables are read.
				TypedArray array = c.getContext()
						.obtainStyledAttributes(
								new int[] { R.attr.markerRev,
										R.attr.markerRevMin });
				background = array.getDrawable(array.getIndex(0));
				minBackground = array.getDrawable(array.getIndex(1));
				array.recycle();
                background = isPriceReduced ? minBackground : background;
			} else {
				view = ListItemBuilder
						.create(c.getContext(), markerView, null,
								R.layout.station_marker)
						.set(R.id.add_to_fav, isFavorite)
						.set(R.id.price, price)
						.set(R.id.clock, isClosingSoon).build();
				markerView = view;
				TypedArray array = c.getContext()
						.obtainStyledAttributes(
								new int[] { R.attr.marker, R.attr.markerMin });
				background = array.getDrawable(array.getIndex(0));
				minBackground = array.getDrawable(array.getIndex(1));
				array.recycle();
                background = isPriceReduced ? minBackground : background;
			}
		} else {
			view = ListItemBuilder
					.create(c.getContext(), clusterView, null,
							R.layout.cluster_marker)
					.set(R.id.price, price)
					.setText(R.id.count, "" + c.getCount()).build();
			clusterView = view;
			TypedArray array = c.getContext().obtainStyledAttributes(
					new int[] { R.attr.cluster, R.attr.clusterMin });
			background = array.getDrawable(array.getIndex(0));
			minBackground = array.getDrawable(array.getIndex(1));
			array.recycle();
            background = isPriceReduced ? minBackground : background;
		}

        MenuIconTinter.setBackground(view, background);
        icon = BitmapFactoryWrapper.fromBitmap(renderToBitmap(view));
		iconCache.put(c.getFlags(), icon);
		return icon;
	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its own natural size. It is then laid out at
	 * the origin and drawn onto a transparent ARGB_8888 bitmap of exactly that size.
	 */
	private static Bitmap renderToBitmap(View view) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = widthSpec;
		view.measure(widthSpec, heightSpec);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		view.layout(0, 0, width, height);
		Bitmap b = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.TRANSPARENT);
		Canvas c = new Canvas(b);
		view.draw(c);
		return b;
	}
	
	public void update(MapCluster[] clusters) {
		// retainOnly nulls every cluster that already has a marker, so the loop below skips them
		// and only new or changed clusters get new markers.
		markerCache.retainOnly(clusters);
		for (MapCluster c : clusters) {
			if (c == null) {
				continue;
			}
			markerOptions.position(c.getPosition());
			markerOptions.icon(createIcon(c));
			// The anchor mirrors the one MarkerCache.addMarker sets on the created marker: top for
			// dirty clusters, bottom otherwise.
			markerOptions.anchor(0.5F,
					c.isDirty() ? 0 : 1);
			markerCache.addMarker(markerOptions, c);
		}
	}
}
