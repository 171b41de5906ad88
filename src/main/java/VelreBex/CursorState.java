/*
 * Holds a cursor's name, alias and owner in TextBuffers, plus a version number. The constructor
 * runs reset, so a new object starts with cleared buffers and version -1. Getters and setters go
 * straight to the buffers. clone produces an independent copy: each buffer is replaced with a
 * fresh one, so changing the copy never changes the original.
 */
package VelreBex;

/**
 * Contains state information about a <code>Cursor</code>.
 */
public class CursorState implements Cloneable
{
	private TextBuffer name = new TextBuffer();
	private TextBuffer alias = new TextBuffer();
	private TextBuffer owner = new TextBuffer();
	private long version;
	
	/**
	 * Default constructor.
	 */
    public CursorState()
    {
        reset();
    }
    
    /**
     * Resets all parameters to their default values.
     */
    public void reset()
    {
        // -1 is the "not set" value that getVersion documents, so any real version must be 0 or
        // greater to be told apart.
        version = -1L;
        this.name.clear();
        this.alias.clear();
        this.owner.clear();
    }
    
    public String getName()
    {
        return this.name.get();
    }
    
    public void setName( String name )
    {
        this.name.set(name);
    }
    
    public String getAlias()
    {
        return this.alias.get();
    }
    
    public void setAlias( String alias )
    {
        this.alias.set(alias);
    }
    
    public String getOwner()
    {
        return this.owner.get();
    }
    
    public void setOwner( String owner )
    {
        this.owner.set(owner);
    }
    
    /**
     * Gets the version (-1 for not set).
     */
	public long getVersion()
    {
        return version;
    }
    
	public void setVersion( long version )
    {
        this.version = version;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies only the buffer references, which would leave both objects sharing
        // one buffer. Each buffer is therefore replaced with a new TextBuffer filled from this
        // object's buffer. The primitive version field is already copied by super.clone.
        CursorState copy = (CursorState) super.clone();
        (copy.name = new TextBuffer()).replaceWith(this.name);
        (copy.alias = new TextBuffer()).replaceWith(this.alias);
        (copy.owner = new TextBuffer()).replaceWith(this.owner);
        return copy;
    }
}
