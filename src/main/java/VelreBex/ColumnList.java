/*
 * Holds an ordered, growable list of ColumnInfo entries, read and replaced by index and exported
 * as an array. The array constructor copies into a new ArrayList, so later adds never write
 * through to the caller's array.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ColumnList extends Record {
    private List<ColumnInfo> metaList;

    public ColumnList() {
        metaList = new ArrayList<ColumnInfo>();
    }

    public ColumnList(ColumnInfo[] columns) {
        metaList = new ArrayList<ColumnInfo>(Arrays.asList(columns));
    }

    public void clear() {
        metaList.clear();
    }

    public int count() {
        return metaList.size();
    }

    public void add(ColumnInfo mtd) {
        metaList.add(mtd);
    }

    public ColumnInfo get(int idx) {
        return metaList.get(idx);
    }

    public void set(ColumnInfo metadata, int i) {
        // Only replaces an existing slot: an index outside 0 to count() minus one throws instead
        // of growing the list.
        metaList.set(i, metadata);
    }

    public ColumnInfo[] toArray() {
        return metaList.toArray(new ColumnInfo[0]);
    }
}
