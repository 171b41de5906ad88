/*
 * Contract for listing schema names and fetching one object's schema as text.
 */
package cdata.jdbc.azuresynapse;

public interface ISchemaDefinition {
	java.util.List<String> listSchemas();
	String getSchema(String objectName) throws Exception;
}
