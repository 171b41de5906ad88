package VelreBex;

class SchemaEntry extends AbstractEntry<Interval> {

    /**
     * The value -1 means not computed. Only inactive entries compute a hash, so active entries
     * always hash to -1 and equals compares them by identity.
     */
    private int hashCache = -1;
    private boolean applied;
    // cached value, Integer.MIN_VALUE while it is not known
    private int cachedValue = Integer.MIN_VALUE;
    private Comparator2 comparator;

    /**
     * Constructs an entry from interval
     */
    public SchemaEntry(Interval interval, Comparator2 comparator) {
        super(interval);
        this.comparator = comparator;
    }

    /** Resolves the cached value from the column that the table loader finds for the interval */
    public boolean resolve(TableLoader tableLoader) throws Exception {
        // already resolved
        if (this.cachedValue != Integer.MIN_VALUE) {
            return true;
        }

        ColumnInfo column = tableLoader.findColumn(getItem());
        if (column == null) {
            // The cache stays unset, so a later call retries the lookup.
            return false;
        }

        this.cachedValue = column.getIntValue();
        return true;
    }

    /**
     * Gets the cached value for this entry
     */
    public int getCachedValue() {
        return this.cachedValue;
    }

    /**
     * Applies the numeric value to the interval if it is not cached yet and both are different
     */
    public void applyCachedValue(int expectedValue, Event eventContext) {
        // Only the first usable value is applied. Integer.MIN_VALUE as input is ignored.
        if (this.cachedValue != Integer.MIN_VALUE || expectedValue == Integer.MIN_VALUE) {
            return;
        }

        // The value is cached even when it already equals the interval's value.
        this.cachedValue = expectedValue;
        Interval i = getItem();
        if (expectedValue == i.getNumericValue()) {
            return;
        }

        ColumnInfo col = ColumnResolver.resolve(i, expectedValue, eventContext);
        // The interval takes the resolved column's value, which may differ from expectedValue.
        i.setNumericValue(col.getIntValue());
    }

    // applies the offset adjustment once, on a copy of the interval
    public void adjust(int preSpace) throws Exception {
        // Runs once only. A second call does nothing whatever preSpace is. For example, offset 12
        // with preSpace 4 becomes 8.
        if ( applied ) return ;

        applied = true ;
        Interval normalInterval = getItem();

        normalInterval = normalInterval.copy(); // work on a copy
        normalInterval.setOffset(normalInterval.getOffset() - preSpace);
        
        // The copy with the shifted offset replaces the entry's item.
        setItem(normalInterval);
    }
    
    /** The column the entry's interval bounds. */
    public SelectColumn getColumn() {
        return getItem().getColumn();
    }

    /** The order of this entry's limit against the other's. */
    public int compareWith(SchemaEntry other) {
        return compareTo(other);
    }

    /** Readies the entry to be compared as the SQL type kind, in the context. */
    public void prepare(int kind, Event context) {
        // The kind is used as the expected value for applyCachedValue.
        applyCachedValue(kind, context);
    }

    public String getName() {
        return getItem().getColumn().getName();

    }
    
    public boolean isActive() {
        return getItem().isActive();
    }

    public int compareTo(SchemaEntry other) {
        return this.comparator.compare(this, other);
    }

    @Override
    public int hashCode() {
        if (this.hashCache == -1 && !isActive()) {
            // Name and key are lowercased to agree with the case-insensitive comparison in equals.
            this.hashCache = (getItem().getColumn().getName() + getItem().getKey()).toLowerCase().hashCode();
        }

        return this.hashCache;
    }

    @Override
    public boolean equals(Object o) {
        // Active entries are equal only to themselves.
        if (!(o instanceof SchemaEntry) || isActive() || ((SchemaEntry) o).isActive()) {
            return this == o;
        }
        return StringUtil.equalsIgnoreCase(getName(), ((SchemaEntry) o).getName()) && StringUtil.equalsIgnoreCase(getItem().getKey(), ((SchemaEntry) o).getItem().getKey());
    }

    /**
     * This class is used to compare two entries
     */
    public static class EntryComparator implements Comparator2 {
        Event context;

        public EntryComparator(Event context) {
            this.context = context;
        }

        public int compareEntries(SchemaEntry e1, SchemaEntry e2) {
            if (e1 == e2) {
                return 0;
            }

            Interval i1 = e1.getItem();
            Interval i2 = e2.getItem();
            // Two active intervals are compared by their own rule. Any other pair is ordered by
            // key, then by column name.
            if (i1.isActive() && i2.isActive()) {
                return i1.compareWith((BaseInterval) i2, context);
            }

            int result = StringUtil2.compare(i1.getKey(), i2.getKey());
            if (result != 0) {
                return result;
            }

            return StringUtil2.compare(i1.getColumn().getName(), i2.getColumn().getName());
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments must be SchemaEntry instances; anything else throws
            // ClassCastException.
            return compareEntries((SchemaEntry) o1, (SchemaEntry) o2);
        }
    }
}
