package VelreBex;

/** A value of a given kind. */
class BaseValue
{
    public final int valueKind;

    public BaseValue(int valueKind) {
        this.valueKind = valueKind;
    }
}
