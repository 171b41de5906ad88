/*
 * Keeps named items in insertion order and finds them by a normalized key matched against each
 * item's name or its alias.
 */
package VelreBex;

import java.util.Vector;

public class NamedItemList
{
    private Vector<NamedItem> items;
    
    public NamedItemList() {
        this.items = new Vector<NamedItem>();
    }
    
    public NamedItemList addItem(final NamedItem namedItem) {
        this.items.add(namedItem);
        return this;
    }
    
    public Vector<NamedItem> getItems() {
        return this.items;
    }
    
    public boolean containsKey(final String key) {
        final String nm = NameNormalizer.normalize(key);
        for (final NamedItem item : this.items) {
            if (nm.equals(item.getName()) || nm.equals(item.getAlias())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The key is normalized once, then items are scanned in order. The first item whose name or
     * alias matches is returned, so later duplicates are never reached. Null means no match.
     */
    public NamedItem findByKey(final String key) {
        final String nm = NameNormalizer.normalize(key);
        for (final NamedItem item : this.items) {
            if (nm.equals(item.getName()) || nm.equals(item.getAlias())) {
                return item;
            }
        }
        return null;
    }
}
