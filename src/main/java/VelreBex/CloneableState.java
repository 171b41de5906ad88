/*
 * Adds an integer state to ItemBase, plus a clone that builds a new object through the no-argument
 * constructor and then copies the listed ItemBase properties and the state.
 */
package VelreBex;

public class CloneableState extends ItemBase
{

    private int state;

    public CloneableState()
    {
        // Starts at -1 until setState is called.
        state = -1;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getState()
    {
        return state;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        CloneableState newobj;
        try
        {
            // Creating through getClass() yields the runtime subclass. A missing or inaccessible
            // no-argument constructor surfaces as CloneNotSupportedException.
            newobj = (CloneableState)getClass().newInstance();
        }
        catch (InstantiationException e)
        {
            throw new CloneNotSupportedException();
        }
        catch (IllegalAccessException e)
        {
            throw new CloneNotSupportedException();
        }
        // Fields that a subclass adds are not copied here and must be set by that subclass.
        newobj.setName(getName());
        newobj.setDescription(getDescription());
        newobj.setCategory(getCategory());
        newobj.setOwner(getOwner());
        newobj.setGroup(getGroup());
        newobj.setPriority(getPriority());
        newobj.setCreated(getCreated());
        newobj.setSchedule(getSchedule());
        newobj.setTimeout(getTimeout());
        newobj.setRetryCount(getRetryCount());
        newobj.setEnabled(getEnabled());
        newobj.setOptions(getOptions());
        newobj.setSource(getSource());
        newobj.setTarget(getTarget());
        newobj.setState(getState());
        return newobj;
    }
}
