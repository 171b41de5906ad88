package VelreBex;

public interface VariableScope
{
	SettingsStore globalSettings();

	SettingsStore sessionSettings();

	SettingsStore localSettings();

	String getValue(String name) throws RemoteException;

	void setValue(String name, String value) throws RemoteException;

	SettingsStore currentSettings();

	void reset() throws RemoteException;

	void define(String content, String variableName) throws RemoteException;

	void remove(String name) throws RemoteException;

	void declare(String name, SettingsStore variableType, VariableMode mode, SettingsStore min, SettingsStore max) throws RemoteException;

	SettingsStore[] lookup(String variableName, SettingsStore type) throws RemoteException;

	SettingsStore[] lookup(String variableName, SettingsStore type, SettingsStore defaultValue) throws RemoteException;

    public Object peekObject(String key);

	void register(MetadataProvider ms) throws RemoteException;

	void register(MetadataProvider ms, SettingsStore params) throws RemoteException;

    public Object getObject(String key) throws RemoteException;

	void setObject(String key, Object obj) throws RemoteException;

	/** The settings of the scope's current level, which an operation reads its inputs from. */
	SettingsStore getSettings();

	/** Runs the operation with the given inputs. */
	void run(MetadataProvider operation, SettingsStore inputs) throws RemoteException;

	/** Runs the operation that gets a token with the given inputs. */
	void authorize(MetadataProvider operation, SettingsStore inputs) throws RemoteException;

	/** {@link #getObject} under the name the OAuth settings use. */
	Object getVariable(String key) throws RemoteException;

	/** {@link #getValue}: an input of the operation. */
	default String getString(String name) throws RemoteException
	{
		return getValue(name);
	}

	/** Sets a value of the output row the operation is building (object "#row"). */
	default void set(String name, String value) throws RemoteException
	{
		SettingsStore row = (SettingsStore) peekObject("#row");
		if (row == null) setObject("#row", row = new SettingsStore());
		row.set(name, value);
	}

	/** Adds the output row being built to the operation's rows (object "#rows") and starts the next one. */
	@SuppressWarnings("unchecked")
	default void addRow() throws RemoteException
	{
		java.util.List<SettingsStore> rows = (java.util.List<SettingsStore>) peekObject("#rows");
		if (rows == null) setObject("#rows", rows = new java.util.ArrayList<SettingsStore>());
		SettingsStore row = (SettingsStore) peekObject("#row");
		rows.add(row != null ? row : new SettingsStore());
		setObject("#row", new SettingsStore());
	}
}
