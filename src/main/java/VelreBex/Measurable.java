/*
 * Declares measure, which yields an int for an item of type T.
 */
package VelreBex;

public interface Measurable<T extends DataItem> {
    int measure(T list);
}
