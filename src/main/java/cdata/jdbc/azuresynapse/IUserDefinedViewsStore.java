package cdata.jdbc.azuresynapse;

import java.util.List;

/**
 * Interface designed to support user-defined views
 *
 */
public interface IUserDefinedViewsStore {
	List<String> listViews();
	String getView(String viewName);
}
