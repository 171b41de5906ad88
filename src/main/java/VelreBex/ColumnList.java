package VelreBex;

import java.util.ArrayList;
import java.util.List;

class ColumnList extends Record {
    private List<ColumnMetadata> metaList;

    public ColumnList() {
        metaList = new ArrayList<ColumnMetadata>();
    }

    public void clear() {
        metaList.clear();
    }

    public int count() {
        return metaList.size();
    }

    public void add(ColumnMetadata mtd) {
        metaList.add(mtd);
    }

    public ColumnMetadata get(int idx) {
        return metaList.get(idx);
    }

    public void set(ColumnMetadata metadata, int i) {
        metaList.set(i, metadata);
    }
}
