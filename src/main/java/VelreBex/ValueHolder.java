/*
 * Exposes a value together with a flag saying whether one is present.
 */
package VelreBex;

interface ValueHolder {
    boolean hasValue();

    Object getValue();
}
