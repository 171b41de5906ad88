package VelreBex;

import java.util.Hashtable;

/** A statement context nested in another (a subquery or a script block): it reaches its parent, variables and per-table limits. */
interface ScopedContext extends QueryContext
{
    QueryContext getParent();
    
    Hashtable<Object, Hashtable<String, Object>> getLimitTable();
    
    void setLimit(TableRef table, Expression value);
    
    Expression getLimit(TableRef table);
    
    void setChain(ScopeChain chain);
    
    ScopeChain getChain();
    
    boolean hasChain();
    
    void setTableRef(TableRef tableRef);
    
    TableRef getTableRef();
    
    void setVariable(String name, VariableValue value);
    
    VariableValue getVariable(String name);
}
