package VelreBex;

/**
 * Abstract base class for the actions of an ALTER TABLE statement.
 */
public abstract class AlterTableAction extends QueryObject
{
  protected final AlterCommandType actionType;
  protected       ExprList<Column> parameters;

  protected final boolean readOnly;
  protected final boolean cacheable;
  protected final boolean streaming;

	///////////////////////////////////////////////////////////////////////////
	// Public methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns the parameters of this result or goal set.
   *
   * @return  the parameters of this result or goal set.
   */
  public ExprList<Column> getParameters()
  {
    return parameters;
  }

  /**
   * Returns true if the query is read-only; false, otherwise.
   *
   * @return  true if the query is read-only; false, otherwise.
   */
  public boolean isReadOnly()
  {
    return readOnly;
  }

  /**
   * Returns true if the query returns a streaming result set; false, otherwise.
   *
   * @return  true if the query returns a streaming result set; false, otherwise.
   */
  public boolean isStreaming()
  {
    return streaming;
  }

  /**
   * Returns true if the results of this query can be cached; false, otherwise.
   *
   * @return  true if the results of this query can be cached; false, otherwise.
   */
  public boolean isCacheable()
  {
    return cacheable;
  }

  /**
   * Returns the kind of this action.
   *
   * @return  the kind of this action.
   */
  public AlterCommandType getActionType()
  {
    return actionType;
  }

  /**
   * Sets the parameters of this result or goal set.
   *
   * @param params  the parameters of this result or goal set.
   */
  public void setParameters(ExprList<Column> params)
  {
    parameters = params;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Constructors
	///////////////////////////////////////////////////////////////////////////

  /**
   * Constructs a new result or goal set.
   *
   * @param actionType the kind of this action.
   * @param parameters the parameters of this result or goal set.
   * @param readOnly   flag indicating whether this is a read-only result set.
   * @param cacheable  flag indicating whether this result set can be cached.
   * @param streaming  flag indicating whether this result set can be streamed.
   */
  protected AlterTableAction(AlterCommandType actionType, ExprList<Column> parameters, boolean readOnly, boolean cacheable, boolean streaming)
  {
    this.actionType = actionType;
    this.parameters = parameters;
    this.readOnly   = readOnly;
    this.cacheable  = cacheable;
    this.streaming  = streaming;
  }

  /**
   * Constructs a new result or goal set with an empty parameter list and all flags cleared.
   *
   * @param actionType  the kind of this action.
   */
  protected AlterTableAction(AlterCommandType actionType)
  {
    this(actionType, new ExprList<Column>(), false, false, false);
  }
}
