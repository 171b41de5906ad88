package VelreBex;

/**
 * One parameter as the "Define New Table" dialog shows it: its name, description, prompt, value type (String or
 * boolean), choices (comma separated), whether it is required, and its value (the default until one is entered).
 */
public class ParameterInfo {

    private final String name;
    private final String description;
    private final String prompt;
    private final Class<?> type;
    private final String choices;
    private final boolean required;
    private Object value;

    public ParameterInfo(String name, String description, String prompt, Class<?> type, String choices,
            Object defaultValue, boolean required) {
        this.name = name;
        this.description = description;
        this.prompt = prompt;
        this.type = type;
        this.choices = choices;
        this.value = defaultValue;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrompt() {
        return prompt;
    }

    public Class<?> getType() {
        return type;
    }

    public String getChoices() {
        return choices;
    }

    public boolean isRequired() {
        return required;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
