/*
 * Keeps each marker placed on the map paired with the cluster it shows, so a tapped marker can be
 * traced back to its stations and stale markers can be pruned. Markers enter only through
 * addMarker, which creates them on the wrapped map. Every removal path takes the marker off the
 * map and also drops its entry.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class MarkerCache {
	private final Map<MapMarker, MapCluster> markerMap = Maps.newHashMap();
	private final GoogleMapWrapper map;

	public MarkerCache(GoogleMapWrapper map) {
		this.map = map;
	}

	private void removeMarker(MapMarker m) {
		m.remove();
		markerMap.remove(m);
	}

	public MapCluster getCluster(MapMarker m) {
		return markerMap.get(m);
	}

	public void clear() {
		for (MapMarker m : markerMap.keySet()) {
			m.remove();
		}
		markerMap.clear();
	}

	public void removeFarther(LatLng center, double radius) {
		Collection<MapMarker> keys = markerMap.keySet();
		// The keys are copied into an array first because removeMarker changes markerMap, and
		// removing while iterating the live key set would fail.
		MapMarker[] markers = keys.toArray(new MapMarker[keys.size()]);
		for(MapMarker marker: markers) {
			if(radius < GeoUtils.distanceBetween(marker.getPosition(), center))
				removeMarker(marker);
		}
	}
	
	public void removeOutside(LatLngBounds b) {
		Collection<MapMarker> keys = markerMap.keySet();
		MapMarker[] markers = keys.toArray(new MapMarker[keys.size()]);
		for(MapMarker marker: markers) {
			if(!b.contains(marker.getPosition()))
				removeMarker(marker);
		}
	}

	public void addMarker(MarkerOptions markerOptions, MapCluster c) {
		MapMarker m = map.addMarker(markerOptions);
		// Dirty clusters are anchored at their top edge (y 0), all others at their bottom edge (y
		// 1).
		m.setAnchor(0.5F, c.isDirty() ? 0 : 1);
		markerMap.put(m, c);
	}

	/**
	 * Each given cluster can match at most one marker, and a matched slot is set to null in the
	 * caller's array. MarkerRenderer.update relies on this so that it only adds markers for
	 * clusters still non-null afterwards.
	 */
	public void retainOnly(MapCluster[] clusters) {
        List<MapMarker> forRemoval = new ArrayList<>(markerMap.size());
		for (Map.Entry<MapMarker, MapCluster> entry : markerMap.entrySet()) {
			boolean found = false;
			for (int i = 0; i < clusters.length; ++i) {
				if (clusters[i] == null) {
					continue;
				}
				if (clusters[i].getFlags() == entry.getValue().getFlags()
						&& clusters[i].equals(entry.getValue())) {
					clusters[i] = null;
					found = true;
					break;
				}
			}
			if (found) {
				continue;
			}
            // Unmatched markers are collected and removed after the loop, because removing inside
            // the entrySet loop would break the iteration.
            forRemoval.add(entry.getKey());
		}
		for (MapMarker m : forRemoval) {
			removeMarker(m);
		}
	}
}
