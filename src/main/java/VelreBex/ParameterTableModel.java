package VelreBex;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The parameters of the "Define New Table" dialog as a two-column table: the description, and the value the user
 * enters (the only editable column). A boolean parameter keeps a Boolean value.
 */
public class ParameterTableModel extends AbstractTableModel {

    private final List<ParameterInfo> parameters;

    public ParameterTableModel(List<ParameterInfo> parameters) {
        this.parameters = parameters;
    }

    public ParameterInfo getParameter(int row) {
        return parameters.get(row);
    }

    @Override
    public int getRowCount() {
        return parameters.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column) {
        ParameterInfo param = parameters.get(row);
        return column == 0 ? param.getDescription() : param.getValue();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column != 1) {
            return;
        }
        ParameterInfo param = parameters.get(row);
        if (param.getType() == boolean.class && !(value instanceof Boolean)) {
            value = value != null && "true".equalsIgnoreCase(value.toString().trim());
        } else if (value != null && param.getType() != boolean.class) {
            value = value.toString();
        }
        param.setValue(value);
        fireTableCellUpdated(row, column);
    }
}
