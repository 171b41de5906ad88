/*
 * Value holder built with BaseValue argument 1, exposing count, text and kind.
 */
package VelreBex;

class TypedValue extends BaseValue
{
    public int count;
    public String text;
    public int kind;
    
    public TypedValue() {
        super(1);
    }
}
