/*
 * Call built from a host and params, then switched to call mode 1.
 */
package VelreBex;

public class ConfiguredCall extends BaseCall {

	public ConfiguredCall(Object host, Object params) {
		super(host, params);
		this.setCallMode(1);
	}

}
