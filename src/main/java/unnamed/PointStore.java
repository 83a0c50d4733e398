package unnamed;

class PointStore {

	/**
	 * Bounds start at the opposite extremes so the first add sets all four of them.
	 */
	int id = 0, size;
	int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE,
			maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

	int[] xs = null, ys = null, maxXs = null, maxYs = null, tags = null;
	final int level;

	PointStore(int id, int level, int initialCapacity) {
		this.id = id;
		this.level = level;
		xs = new int[initialCapacity];
		ys = new int[initialCapacity];
		maxXs = new int[initialCapacity];
		this.maxYs = new int[initialCapacity];
		tags = new int[initialCapacity];
	}

	/**
	 * minX and minY come from xs and ys, while maxX and maxY come from maxXs and maxYs, so each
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
		maxX = maxXs[0];
		maxY = maxYs[0];
		for (int i = 1; i < size; ++i) {
			if (xs[i] < minX) {
				minX = xs[i];
			}
			if (ys[i] < minY) {
				minY = ys[i];
			}
			if (maxXs[i] > maxX) {
				maxX = maxXs[i];
			}
			if (maxYs[i] > maxY) {
				maxY = maxYs[i];
			}
		}
	}

	/**
	 * Swap-removes by moving the last entry into idx, so the order of entries is not kept.
	 */
	void removeAt(int idx) {
		int last = size - 1;
		int x = xs[idx], y = ys[idx], z = maxXs[idx], w = maxYs[idx];
		if (idx != last) {
			xs[idx] = xs[last];
			ys[idx] = ys[last];
			maxXs[idx] = maxXs[last];
			maxYs[idx] = maxYs[last];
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
		maxXs[size] = z;
		maxYs[size] = w;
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
				maxXs[i] = maxXs[last];
				maxYs[i] = maxYs[last];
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
				if (xs[i] == x && ys[i] == y && maxXs[i] == z
						&& maxYs[i] == w) {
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
