package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A procedure a host offers in the "Define New Table" dialog: its name, description and parameters (name, type,
 * description, prompt, choices, default, required, hidden). The combo box shows its name.
 */
public class Procedure {

    private final String name;
    private final String description;
    private final List<Object[]> parameters = new ArrayList<>();

    public Procedure(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Adds a parameter; type "bool" or "boolean" makes it a check value, a hidden one is not shown
     */
    public void addParameter(String name, String type, String description, String prompt, String[] choices,
            String defaultValue, boolean required, boolean hidden) {
        parameters.add(new Object[] {name, type, description, prompt, choices, defaultValue, required, hidden});
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getParameterCount() {
        return parameters.size();
    }

    public String getParameterName(int index) {
        return (String) parameters.get(index)[0];
    }

    public String getParameterType(int index) {
        return (String) parameters.get(index)[1];
    }

    public String getParameterDescription(int index) {
        return (String) parameters.get(index)[2];
    }

    public String getParameterPrompt(int index) {
        return (String) parameters.get(index)[3];
    }

    public String[] getParameterChoices(int index) {
        return (String[]) parameters.get(index)[4];
    }

    public Object getParameterDefault(int index) {
        return parameters.get(index)[5];
    }

    public boolean isParameterRequired(int index) {
        return (Boolean) parameters.get(index)[6];
    }

    public boolean isParameterHidden(int index) {
        return (Boolean) parameters.get(index)[7];
    }

    @Override
    public String toString() {
        return name;
    }
}
