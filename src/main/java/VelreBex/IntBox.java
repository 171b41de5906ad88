/*
 * Holds one int value behind a getter, plus a static parse that delegates to Integer.parseInt.
 */
package VelreBex;

public class IntBox
{
    int value;
    
    public IntBox(final int value) {
        this.value = value;
    }
    
    public int getValue() {
        return this.value;
    }
    
    public static int parse(final String s) throws NumberFormatException {
        return Integer.parseInt(s);
    }
}
