package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * View definitions held as a JSON key/value map string. One instance is cached per connection in
 * its scratch pad.
 */
class LocalViewManager extends MappingDefinitionBase implements
		ScriptRunnable {
	private static final int CREATE_VIEW = 0;
	private static final int ALTER_VIEW = 1;
	private static final int DROP_VIEW = 2;

	private String viewsDefinition;
	private boolean enabled;

	/**
	 * Gets or creates a new LocalViewManager instance for the SqlConnection
	 * specified.
	 */
	public static LocalViewManager getOrCreate(
			SqlConnection connection, String viewDefinition) {
		ScratchPad scratchPad = connection.getScratchPad();
		// Once an instance is cached, later calls ignore the viewDefinition argument.
		LocalViewManager views = (LocalViewManager) scratchPad
				.get("JSONViewsInstance");
		if (views != null)
			return views;

		views = new LocalViewManager(connection, viewDefinition);
		scratchPad.put("JSONViewsInstance", views);

		return views;
	}

	public LocalViewManager(SqlConnection connection,
			String viewsDefinitionContents) {
		super(connection);

		viewsDefinition = viewsDefinitionContents;
		if (!ExceptionFormatter.hasText(viewsDefinition))
			enabled = false;
		else
			enabled = true;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Parses views definition into an array of views keys and values.
	 * 
	 * @throws Exception
	 */
	@Override
	protected void loadViews() throws Exception {
		// A null names array means the cache is stale and must be reparsed. A blank definition
		// yields empty arrays, never null.
		if (names == null) {
			if (ExceptionFormatter.hasText(viewsDefinition)) {
				JsonMapReader viewsReader = new JsonMapReader(viewsDefinition,
						connection.getEncoding());
				viewsReader.open();

				List keys = new ArrayList();
				List values = new ArrayList();
				while (viewsReader.next()) {
					keys.add(viewsReader.getKey());
					values.add(viewsReader.getValue());
				}

				names = (String[]) keys.toArray(new String[0]);
				definitions = (String[]) values
						.toArray(new String[0]);
			} else {
				names = new String[] {};
				definitions = new String[] {};
			}
		}
	}

	/**
	 * Applies the change to the views definition. Throws an Exception if the
	 * change is not valid based on the existing views.
	 */
	@Override
	protected boolean applyChange(int commandType, String key,
			ExprNode2 rule) throws Exception {
		// Codes: 0 create, 1 alter, 2 drop. Any other code skips validation and silently omits a
		// matching entry when the map is rewritten.
		int index = -1;
		String strValue;

		loadViews();

		index = indexOfView(key);

		// check if it's valid and resolve
		if (commandType == CREATE_VIEW) {
			if (index != -1) {
				throw ErrorFactory
						.create("CustomizedSchemaDataContext",
								"CREATE LOCAL VIEW failed. The local view already exists. View: {0}",
								new Object[] { key });
			}
		} else if (commandType == ALTER_VIEW) {
			if (index == -1) {
				throw ErrorFactory
						.create("CustomizedSchemaDataContext",
								"ALTER LOCAL VIEW failed. The local view does not exist. View: {0}",
								new Object[] { key });
			}
		} else if (commandType == DROP_VIEW) {
			if (index == -1) {
				throw ErrorFactory
						.create("CustomizedSchemaDataContext",
								"DROP LOCAL VIEW failed. The local view does not exist. View: {0}",
								new Object[] { key });
			}
		}

		JsonMapWriter w = null;
		try {
			if (rule == null)
				strValue = null;
			else
				strValue = SettingsHolder.getInstance().serialize(
						rule);
			// Rewrites the whole map. The matching entry is replaced for ALTER and omitted for
			// DROP, and CREATE appends the new entry at the end.
			w = new JsonMapWriter(viewsDefinition,
					connection.getEncoding());
			w.open();

			for (int i = 0; i < names.length; i++) {
				// skip removed
				if (index == i) {
					if (commandType == ALTER_VIEW) {
						w.write(names[i], strValue);
					}
				}
				// overwrite current
				else {
					w.write(names[i], definitions[i]);
				}
			}

			// add new definition
			if (commandType == CREATE_VIEW) {
				w.write(key, strValue);
			}
		} finally {
			if (w != null)
				w.close();
		}

		// definition modified, reset cache
		clearCache();

		return true;
	}

	/**
	 * Returns the index of the definition matching the key specified
	 */
	private int indexOfView(String key) {
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				// Case-insensitive comparison. The first match wins.
				if (ExceptionFormatter.equalsIgnoreCase(key, names[i]))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Resets the mapping cache
	 */
	private void clearCache() {
		names = null;
		definitions = null;
		columnInfos = null;
	}
}
