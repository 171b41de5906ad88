package VelreBex;

/**
 * Describes an entry with a name, alias, path prefix and host.
 */
class HostEntry
{
	public String name = "";
	public String alias = "";
	public String prefix = "";
	public String host = "";

	/**
	 * Default constructor.
	 */
	public HostEntry()
	{
	}
	
	public HostEntry(String s)
	{
		this.name = s;
		this.alias = "";
		this.prefix = "";
		this.host = s;
	}
	
	public HostEntry(String alias, String name, String prefix, String host)
	{
		this.name = name;
		this.alias = alias;
		this.prefix = prefix;
		this.host = host;
	}
	
	public String getFullPath()
	{
		String name = this.name;
		
		// the full path uses forward slashes
		if (prefix.length() > 0 && !prefix.endsWith("/"))
			name = "/" + name;
		
		return prefix + name;
	}
	
	/**
	 * Returns <b>true</b> if the host, name or full path matches the input value (ignoring case).
	 * 
	 * @param description the value to compare.
	 */
	public boolean matches(String description)
	{
		return host.equalsIgnoreCase(description) || 
			name.equalsIgnoreCase(description) || 
			description.equalsIgnoreCase(getFullPath());
	}
}
