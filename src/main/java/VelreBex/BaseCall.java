package VelreBex;

/**
 * A call on a host object with its parameters; the call mode says how the call is made.
 */
public class BaseCall {

	protected final Object host;
	protected final Object params;
	private int callMode;

	public BaseCall(Object host, Object params) {
		this.host = host;
		this.params = params;
	}

	public void setCallMode(int callMode) {
		this.callMode = callMode;
	}

	public int getCallMode() {
		return this.callMode;
	}

}
