/*
 * Holds a mutable description of a named item: its namespace, local name, integer flags, value,
 * content type and default value. These are set together through the six-argument constructor or
 * one at a time through the setters. The no-argument constructor fills in defaults.
 */
package VelreBex;

public class DavResourceInfo extends Record{

    private String localName;

    /**
     * No setter exists for flags, so only the six-argument constructor assigns it.
     */
    private int flags;
    private String value;
    private String contentType;
    private String namespace;
    private String defaultValue;

    public DavResourceInfo() {
        // Defaults are namespace "DAV:", zero flags and empty strings for name, value, content
        // type and default value.
        this("DAV:", "", 0, "", "", "" );
    }

    public DavResourceInfo(String namespace, String name, int flags, String value, String contentType, String defaultValue) {
        this.namespace = namespace;
        this.localName = name;
        this.flags = flags;
        this.value = value;
        this.contentType = contentType;
        this.defaultValue = defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
