package VelreBex;

/**
 * An immutable ADD FOREIGN KEY action of an ALTER TABLE statement.
 */
public class AddForeignKeyOp extends AlterTableAction {

  /**
   * The three lists are stored as passed and never copied, so an instance stays unchanged only
   * while callers leave those lists alone.
   */
  private final ExprList<FunctionCall> localColumns;
  private final TableRef referencedTable;
  private final ExprList<FunctionCall> referencedColumns;

  /**
   * Creates a new <tt>AddForeignKeyOp</tt> with the specified parameters.
   * 
   * @param localColumns the columns of the foreign key
   * @param referencedTable the table the foreign key refers to
   * @param referencedColumns the columns of the referenced table
   */
  public AddForeignKeyOp(
      ExprList<FunctionCall> localColumns,
      TableRef referencedTable,
      ExprList<FunctionCall> referencedColumns) {
      // The base column list is always empty and all three flags false. The key's columns live
      // only in this class's own fields, so code that reads the base list finds no columns for
      // this action.
      super(AlterCommandType.ADD_FOREIGN_KEY, new ExprList<Column>(), false, false, false);
      this.localColumns = localColumns;
      this.referencedTable = referencedTable;
      this.referencedColumns = referencedColumns;
  }

  /**
   * Returns the localColumns associated with this {@link AddForeignKeyOp}
   * 
   * @return the localColumns associated with this {@link AddForeignKeyOp}
   */
  public ExprList<FunctionCall> getLocalColumns() {
    return localColumns;
  }

  /**
   * Returns the {@link TableRef} that is referenced by the foreign key constraint associated with
   * this {@link AddForeignKeyOp}
   * 
   * @return the {@link TableRef} that is referenced by the foreign key constraint associated with
   *         this {@link AddForeignKeyOp}
   */
  public TableRef getReferencedTable() {
    return referencedTable;
  }

  /**
   * Returns the columns that are referenced by the foreign key constraint associated with
   * this {@link AddForeignKeyOp}
   * 
   * @return the columns that are referenced by the foreign key constraint associated with
   *         this {@link AddForeignKeyOp}
   */
  public ExprList<FunctionCall> getReferencedColumns() {
    return referencedColumns;
  }
}
