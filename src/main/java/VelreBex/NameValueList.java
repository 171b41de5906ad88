/*
 * Holds a name and a list of strings and answers value lookups through NameValueUtil. Identity
 * rests on the name alone, compared case-insensitively, so two lists with different values are
 * equal when their names differ only in case.
 */
package VelreBex;

import java.util.List;

public final class NameValueList implements ValueLookup
{
    private final String name;
    private final List<String> values;
    
    public NameValueList(final String name, final List<String> values) {
        this.name = name;
        this.values = values;
    }
    
    /**
     * A null array yields null rather than an empty array, and each entry gets a null value list.
     */
    public static NameValueList[] fromNames(final String[] array) {
        if (array != null) {
            final NameValueList[] lists = new NameValueList[array.length];
            for (int i = 0; i < array.length; ++i) {
                lists[i] = new NameValueList(array[i], null);
            }
            return lists;
        }
        return null;
    }
    
    public String getName() {
        return this.name;
    }
    
    @Override
    public String getValueFor(final String s) {
        return NameValueUtil.findValue(this.values, s);
    }
    
    @Override
    public String[] getValueNames() {
        return NameValueUtil.getNames(this.values);
    }
    
    public NameValueList copy() {
        // The copy shares the same values list reference instead of duplicating it.
        return new NameValueList(this.name, this.values);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o instanceof NameValueList) {
            final NameValueList list = (NameValueList)o;
            return this.namesEqualIgnoreCase(this.getName(), list.getName());
        }
        return false;
    }
    
    private boolean namesEqualIgnoreCase(final String s, final String anotherString) {
        if (s == null) {
            return anotherString == null;
        }
        return s.equalsIgnoreCase(anotherString);
    }
    
    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT gives names that differ only in ASCII case the same hash,
        // as equals requires, and keeps the hash independent of the default locale.
        return this.name == null ? 0 : this.name.toLowerCase(java.util.Locale.ROOT).hashCode();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy without calling Object.clone, so it never throws despite its declaration.
        return this.copy();
    }
}
