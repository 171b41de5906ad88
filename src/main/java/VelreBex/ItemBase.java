package VelreBex;

/** A scheduled item: what it is, who owns it, when and how it runs, and what it moves. */
public class ItemBase implements Cloneable
{
    private String name, description, category, owner, group, schedule, options, source, target;
    private int priority, timeout, retryCount;
    private long created;
    private boolean enabled;

    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
    public String getCategory() { return category; }
    public void setCategory(String v) { category = v; }
    public String getOwner() { return owner; }
    public void setOwner(String v) { owner = v; }
    public String getGroup() { return group; }
    public void setGroup(String v) { group = v; }
    public int getPriority() { return priority; }
    public void setPriority(int v) { priority = v; }
    public long getCreated() { return created; }
    public void setCreated(long v) { created = v; }
    public String getSchedule() { return schedule; }
    public void setSchedule(String v) { schedule = v; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int v) { timeout = v; }
    public int getRetryCount() { return retryCount; }
    public void setRetryCount(int v) { retryCount = v; }
    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean v) { enabled = v; }
    public String getOptions() { return options; }
    public void setOptions(String v) { options = v; }
    public String getSource() { return source; }
    public void setSource(String v) { source = v; }
    public String getTarget() { return target; }
    public void setTarget(String v) { target = v; }
}
