package VelreBex;

class NameValuePair extends ListItem
{
    private String name;
    private String value;
    
    public NameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getValue() {
        return this.value;
    }
    
    @Override
    public String getDisplayText() {
        return this.value;
    }
    
    @Override
    public String toString() {
        return this.value;
    }
}
