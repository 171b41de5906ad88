/*
 * An ADD_COLUMN alter action; the base receives generateGUIDs before applyToAllTables, then false.
 */
package VelreBex;

public final class AddColumnStatement extends AlterTableAction {

    public AddColumnStatement(ExprList<Column> columns, boolean applyToAllTables, boolean generateGUIDs) {
        super(AlterCommandType.ADD_COLUMN, columns, generateGUIDs, applyToAllTables, false);
    }
}
