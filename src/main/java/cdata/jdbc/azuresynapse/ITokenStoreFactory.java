/*
 * Contract for getting an ITokenStore by name; lookup may throw any Exception.
 */
package cdata.jdbc.azuresynapse;

public interface ITokenStoreFactory {
	ITokenStore getStore(String name) throws Exception;
}
