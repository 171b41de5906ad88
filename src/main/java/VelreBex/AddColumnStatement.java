package VelreBex;

public final class AddColumnStatement extends BaseQuery {

    public AddColumnStatement(ExprList<Column> columns, boolean applyToAllTables, boolean generateGUIDs) {
        super(AlterCommandType.ADD_COLUMN, columns, generateGUIDs, applyToAllTables, false);
    }
}
