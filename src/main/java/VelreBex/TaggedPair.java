package VelreBex;

/**
 * A pair of two values created with kind 3.
 */
public class TaggedPair extends ObjectPair {
    /**
     * @param left The left data
     * @param right The right data.
     */
    public TaggedPair(Object left, Object right)
    {
        super(left, right, 3);
    }

}
