/*
 * Provides a child query scope that forwards state, the abort flag, the data provider and
 * properties to its parent context, while holding its own statement options, table reference,
 * scope chain and named variables. Parameters are fixed when the scope is built: either passed in,
 * or resolved against the list of the topmost scoped context. The per-table limit table is
 * borrowed from the nearest ancestor scope that has one, so limits set here land in that shared
 * table. Variable lookups check this scope first and then walk up through scoped parents.
 */
package VelreBex;

import java.util.Hashtable;
import java.util.Iterator;

class CachedScope implements ScopedContext
{

    private QueryContext parent;
    private StatementOptions options;
    private TableRef tableRef;
    private ScopeChain chain;
    private boolean detached;
    private Hashtable<String, VariableValue> namedVars;
    private ParameterList parameters;
    /**
     * Maps a table reference to a small map of named settings; only the "LIMIT" entry is written
     * by this class. It may be the same instance as an ancestor's table.
     */
    private Hashtable<Object, Hashtable<String, Object>> limitTable;

    public CachedScope(QueryContext parent, StatementOptions stmtOptions, ParameterList params, ScopeChain context)
    {
        chain = null;
        detached = false;
        this.parent = parent;
        options = stmtOptions;
        chain = context;
        // A null parameter list means the statement's declared parameters must be resolved against
        // the outer statement's values.
        parameters = params == null ? buildParameters(parent, stmtOptions) : params;
        // The ancestor's table is borrowed rather than copied, which is what makes setLimit calls
        // here visible to that ancestor; the field stays null when no ancestor has a table.
        limitTable = findLimitTable(parent);
    }

    /**
     * Walks upward through scoped parents, starting with the given context itself, and returns the
     * first non-null limit table; reaching a context that is not a ScopedContext ends the walk
     * with null.
     */
    private static Hashtable<Object, Hashtable<String, Object>> findLimitTable(QueryContext context)
    {
        QueryContext parent = context;
        for (; parent instanceof ScopedContext; parent = ((ScopedContext) parent).getParent())
        {
            Hashtable limitTable = ((ScopedContext) parent).getLimitTable();
            if (limitTable != null)
                return limitTable;
        }

        return null;
    }

    private static ParameterList buildParameters(QueryContext statementCtx, StatementOptions stmtOptions)
    {
        // Climbs to the topmost scoped context, the one whose parent is not scoped; a context that
        // is not scoped at all is used as is.
        while (statementCtx instanceof ScopedContext) 
        {
            if (((ScopedContext) statementCtx).getParent() instanceof ScopedContext)
                statementCtx = ((ScopedContext) statementCtx).getParent();
            else
                break;
        }
        ParameterList statementParams = statementCtx.getParameters();
        SelectStatement stmt = stmtOptions.getQuery().getStatement();
        // With no declared parameters the outer list is shared unchanged.
        if (stmt.getParameters() == null)
            return statementParams;
        ParameterList newParams = new ParameterList();
        for (Iterator params = stmt.getParameters().iterator(); params.hasNext();)
        {
            BoundsWrapper param = (BoundsWrapper) params.next();
            Object value = param.getValue().getValue();
            int type = param.getType().getSqlType();
            // Unbound parameters take their value from the outermost statement
            if (value == null)
            {
                // Names are compared with one leading "@" dropped on each side, so a declared
                // "@id" matches an outer "id"; the first match supplies both the value and the
                // type.
                Iterator keys = statementParams.iterator();
                while (keys.hasNext()) 
                {
                    Parameter p = (Parameter) keys.next();
                    String key = p.getName();
                    if (key.startsWith("@"))
                        key = key.substring(1);
                    String paramName = param.getName();
                    if (paramName.startsWith("@"))
                        paramName = paramName.substring(1);
                    if (StringUtil2.namesEqual(key, paramName))
                    {
                        value = p.getValue();
                        type = p.getType();
                        break;
                    }
                }
            }
            // The declared name is kept as written, and a parameter with no match keeps a null
            // value and its declared type. Example: an unbound "@id" with an outer "id" holding 5
            // gives "@id" with value 5 and the outer type.
            newParams.add(new Parameter(param.getName(), type, value));
        }

        return newParams;
    }

    @Override
    public Hashtable<Object, Hashtable<String, Object>> getLimitTable()
    {
        return limitTable;
    }

    @Override
    public void setLimit(TableRef tableKey, Expression value)
    {
        // A null key or a null value is ignored with no change.
        if (tableKey == null || value == null)
            return;
        // Created on first use only when no ancestor supplied a table, so the table is then
        // private to this scope.
        if (limitTable == null)
            limitTable = new Hashtable();
        Hashtable map = null;
        if (limitTable.containsKey(tableKey))
        {
            map = limitTable.get(tableKey);
        } else
        {
            map = new Hashtable();
            limitTable.put(tableKey, map);
        }
        // A second call for the same table replaces the earlier limit.
        map.put("LIMIT", value);
    }

    @Override
    public Expression getLimit(TableRef tableKey)
    {
        // Returns null when there is no table, no entry for the table, or no LIMIT in that entry.
        if (limitTable != null && limitTable.containsKey(tableKey))
        {
            Hashtable map = limitTable.get(tableKey);
            if (map.containsKey("LIMIT"))
                return (Expression) map.get("LIMIT");
            else
                return null;
        } else
        {
            return null;
        }
    }

    @Override
    public QueryContext getParent()
    {
        return parent;
    }

    @Override
    public DataProvider getProvider()
    {
        return parent.getProvider();
    }

    @Override
    public StatementOptions getOptions()
    {
        return options;
    }

    @Override
    public void setOptions(StatementOptions newOptions)
    {
        options = newOptions;
    }

    @Override
    public ParameterList getParameters()
    {
        return parameters;
    }

    @Override
    public void setParameters(ParameterList params)
    {
    }

    @Override
    public void release()
        throws Exception
    {
    }

    @Override
    public boolean isDetached()
    {
        return detached;
    }

    @Override
    public int getState()
    {
        // State and the abort flag live only in the parent, so setting them here changes the
        // parent.
        return parent.getState();
    }

    @Override
    public void setState(int newState)
    {
        parent.setState(newState);
    }

    @Override
    public boolean isAborted()
    {
        return parent.isAborted();
    }

    @Override
    public void setAborted(boolean aborted)
    {
        parent.setAborted(aborted);
    }

    @Override
    public void setChain(ScopeChain context)
    {
        chain = context;
    }

    @Override
    public ScopeChain getChain()
    {
        return chain;
    }

    @Override
    public boolean hasChain()
    {
        if (chain != null)
            return true;
        else
            return false;
    }

    @Override
    public void setTableRef(TableRef tableRef)
    {
        this.tableRef = tableRef;
    }

    @Override
    public TableRef getTableRef()
    {
        return tableRef;
    }

    @Override
    public void setVariable(String variableName, VariableValue value)
    {
        // Created lazily; keys are lower-cased, so "Total" and "TOTAL" share one slot.
        if (namedVars == null)
            namedVars = new Hashtable();
        namedVars.put(variableName.toLowerCase(), value);
    }

    private VariableValue getParentVariable(String variable)
    {
        VariableValue ret = null;
        // Only scoped parents hold variables; any other parent ends the lookup with null.
        if (parent instanceof ScopedContext)
            ret = ((ScopedContext) parent).getVariable(variable);
        return ret;
    }

    @Override
    public VariableValue getVariable(String variable)
    {
        // With no local variables, the name goes to the parent unchanged.
        if (namedVars == null)
            return getParentVariable(variable);
        String lowerName = variable.toLowerCase();
        if (namedVars.containsKey(lowerName))
            return namedVars.get(lowerName);
        else
            return getParentVariable(lowerName);
    }

    @Override
    public void setProperty(String name, String value)
    {
        parent.setProperty(name, value);
    }
}
