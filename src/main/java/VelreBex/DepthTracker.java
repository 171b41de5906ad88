package VelreBex;

/**
 * Methods for tracking nesting depth.
 */
interface DepthTracker extends Entity
{
    /**
     * Returns an entity with the given depth.
     * @param depth the depth
     * @return the new entity
     */
    public DepthTracker withDepth(int depth);
    
    /**
     * Get the depth of this object.
     */
    public int getDepth();

    /**
     * Test whether the object represents the root.
     * @return true if the object represents the Root; false otherwise
     */
    public boolean isRoot();
}
