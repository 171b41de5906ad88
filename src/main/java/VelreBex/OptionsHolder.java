/*
 * Component options bound to an owner and a component, starting in mode 0.
 */
package VelreBex;

public class OptionsHolder extends ComponentOptions {
	
    public OptionsHolder(Object owner, Object component) {
        super(owner, component);
        setMode(0);
    }
}
