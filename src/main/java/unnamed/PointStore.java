package unnamed;

class PointStore {

	/**
	 * Bounds start at the opposite extremes so the first add sets all four of them.
	 */
	int id = 0, size;
	int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE,
			maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

	int[] xs = null, ys = null, zs = null, weights = null, tags = null;
	final int level;

	PointStore(int id, int level, int initialCapacity) {
		this.id = id;
		this.level = level;
		xs = new int[initialCapacity];
		ys = new int[initialCapacity];
		zs = new int[initialCapacity];
		this.weights = new int[initialCapacity];
		tags = new int[initialCapacity];
	}

	/**
	 * minX and minY come from xs and ys, while maxX and maxY come from zs and weights, so each
	 * entry is a box. With size 0 the bounds go back to the opposite extremes, as when new.
	 */
	void recomputeBounds() {
		if (size == 0) {
			minX = minY = Integer.MAX_VALUE;
			maxX = maxY = Integer.MIN_VALUE;
			return;
		}
		minX = xs[0];
		minY = ys[0];
		maxX = zs[0];
		maxY = weights[0];
		for (int i = 1; i < size; ++i) {
			if (xs[i] < minX) {
				minX = xs[i];
			}
			if (ys[i] < minY) {
				minY = ys[i];
			}
			if (zs[i] > maxX) {
				maxX = zs[i];
			}
			if (weights[i] > maxY) {
				maxY = weights[i];
			}
		}
	}

	/**
	 * Swap-removes by moving the last entry into idx, so the order of entries is not kept.
	 */
	void removeAt(int idx) {
		int last = size - 1;
		int x = xs[idx], y = ys[idx], z = zs[idx], w = weights[idx];
		if (idx != last) {
			xs[idx] = xs[last];
			ys[idx] = ys[last];
			zs[idx] = zs[last];
			weights[idx] = weights[last];
			tags[idx] = tags[last];
		}
		--size;
		recomputeIfEdge(x, y, z, w);
	}

	/**
	 * A full recompute is needed only when the removed entry touched a bound; an inner entry
	 * leaves the bounds unchanged.
	 */
	void recomputeIfEdge(int x, int y, int z, int w) {
		if (minX == x || minY == y || maxX == z || maxY == w) {
			recomputeBounds();
		}
	}

	/**
	 * No growth check: size must stay below the initial capacity.
	 */
	void add(int x, int y, int z, int w, int tag) {
		tags[size] = tag;
		xs[size] = x;
		ys[size] = y;
		zs[size] = z;
		weights[size] = w;
		if (x < minX) {
			minX = x;
		}
		if (y < minY) {
			minY = y;
		}
		if (z > maxX) {
			maxX = z;
		}
		if (w > maxY) {
			maxY = w;
		}
		++size;
	}

	// Fills entries tagged -1 with entries taken from the end.
	void compact(ClusterIndex idx) {
		// Scanning from the end starts at idx.maxEntries rather than size, and the slots moved from the
		// end are tagged -1.
		int last = idx.maxEntries - 1;
		for (int i = 0; i < size; ++i) {
			if (tags[i] == -1) {
				for (; tags[last] == -1 && last > i; --last) {
				}
				xs[i] = xs[last];
				ys[i] = ys[last];
				zs[i] = zs[last];
				weights[i] = weights[last];
				tags[i] = tags[last];
				tags[last] = -1;
			}
		}
	}

	/**
	 * Returns the first entry with an equal tag and equal coordinates, or -1 if there is none.
	 */
	int indexOf(int x, int y, int z, int w, int tag) {
		for (int i = 0; i < size; ++i) {
			if (tag == tags[i]) {
				if (xs[i] == x && ys[i] == y && zs[i] == z
						&& weights[i] == w) {
					return i;
				}
			}
		}
		return -1;
	}
	
	boolean isLeaf() {
		return level == 1; 
	}

}
