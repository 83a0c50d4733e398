package unnamed;

import gnu.trove.impl.PrimeFinder;

/**
 * Base class for the open address - hash tables.
 */

public abstract class AbstractOpenHashTable implements Cloneable
{
    /** the current stored fill. */
    protected transient int count;
    /** maintain the number of free entries in the table. */
    protected transient int free;
    /** The maximal number of elements in the hashset. */
    protected int maxSize;
    /** the initial size of the hash table when resized. */
    protected int initialSize;
    /** the fill fraction that leads to an increase of the table size. */
    protected float loadFactor;
    /** the initial fill fraction that leads to an increase of the table size. */
    protected float initialLoadFactor;

    // initial to false -- sub classes may not change
    private boolean initialized = false;

    /** Creates a new hash table with an initial capacity of 10 and a load factor of 0.5. */
    public AbstractOpenHashTable()
    {
        this(10, 0.5f);
    }

    /** Creates a new object hash set.
     * @param initialCapacity the number of elements the set shall be able to hold
     * without increasing the size.
     * @param loadFactor the load factor that leads to increasing the table.
     */
    public AbstractOpenHashTable(int initialCapacity, float loadFactor)
    {
        this.loadFactor = loadFactor;
        this.initialLoadFactor = loadFactor;

        // For example, 10 elements at load factor 0.5 ask for 20 slots before arraySize adjusts
        // the number.
        int capacity = (int)Math.ceil(initialCapacity / loadFactor);
        this.setUpCapacity(capacity);
    }

    private final void setCapacity(int capacity)
    {
        int maxFill = (int)Math.floor(capacity * loadFactor);
        // Capping at capacity - 1 keeps at least one slot empty even at load factor 1. For
        // example, capacity 32 at 0.5 gives maxSize 16.
        maxSize = Math.min(capacity - 1, maxFill);

        // free is recomputed from count, so slots that were used and later emptied count as free
        // again after each rehash.
        free = capacity - count;
    }

    private void updateInitialSize(int initialCapacity)
    {
        if (initialLoadFactor != 0) {
            initialSize = Math.round(initialCapacity * initialLoadFactor);
        }
    }

    protected int setUpCapacity(int capacity)
    {
        int size = PrimeFinder.nextPrime(capacity);
        this.setCapacity(size);

        this.updateInitialSize(capacity);
        return size;
    }

    /**
     * fillingEmpty is false when a slot that is not counted in free is reused, so free stays the
     * same.
     */
    protected final void recordInsertion(boolean fillingEmpty)
    {
        if (fillingEmpty) {
            free--;
        }

        count++;
        // Over maxSize the table grows to about double; when only free runs out, it rehashes at
        // the same size to reclaim slots.
        if (count > maxSize || free == 0) {

            /* 1) too large fill or 2) no free entries left. */
            rehash(count > maxSize
                  ? PrimeFinder.nextPrime(capacity() << 1)
                  : capacity());

            // Must run after rehash, because it reads the capacity the rehash produced.
            this.setCapacity(capacity());
        }
    }

    public boolean isEmpty()
    {
        return (count == 0);
    }

    public int size()
    {
        return count;
    }

    protected abstract void rehash(int newSize);

    protected abstract int capacity();
    
    @Override
    public Object clone()
    {
        try {
            return(super.clone());
        }
        catch( CloneNotSupportedException cantHappen ) {
            // Unreachable, since this class implements Cloneable.
            return null;
        }
    }

    public void clear()
    {
        count = 0;
        // Only the counters are reset; subclasses must empty their own slot arrays.
        free  = capacity();
    }
}
