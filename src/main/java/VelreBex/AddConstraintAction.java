package VelreBex;

/**
 * ALTER TABLE ... ADD [CONSTRAINT name] PRIMARY KEY, UNIQUE or CHECK.
 */
public final class AddConstraintAction extends AlterTableAction
{
  private final ConstraintNode constraint;

  public AddConstraintAction(ConstraintNode constraint)
  {
    super(AlterCommandType.ADD_CONSTRAINT);
    this.constraint = constraint;
  }

  public ConstraintNode getConstraint() { return constraint; }
}
