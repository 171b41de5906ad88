/*
 * Runs a function call whose first argument names a script variable, building a ScriptEngine from
 * that script once and storing it in the scope under the variable's name for reuse. The engine
 * replaces the first argument value, the other arguments are evaluated in order, and the resolved
 * function is invoked. A first argument that is not a Variable goes to the base evaluate instead.
 */
package VelreBex;

import java.util.List;

final class CachedFunctionCall extends FunctionCallBase {
    public CachedFunctionCall(FunctionCall baseCall, String name, List<StatementHandler> paramCalls) {
        super(baseCall, name, paramCalls);
    }

    @Override
    public Object evaluate(Scope scope, Cursor cursor) throws Exception {
        // No arguments means there is no script, so null is returned without resolving a function.
        if (this.getArgumentCount() <= 0) {
            return null;
        } else {
            StatementHandler stmtHandler = this.getArgument(0);
            if (stmtHandler instanceof Variable) {
                String variableName = ((Variable)stmtHandler).getName();
                // A value of another type already stored under this name makes the cast throw
                // ClassCastException.
                CachedScript holder = (CachedScript)scope.get(variableName);
                if (holder == null) {
                    String script = (String)stmtHandler.evaluate(scope, cursor);
                    // Empty script text caches nothing, so the next call evaluates the variable
                    // again.
                    if (ExceptionFormatter.isNullOrEmpty(script)) {
                        return null;
                    }

                    holder = new CachedScript();
                    holder.loadScript(script);
                    scope.put(variableName, holder);
                }

                Function function = this.resolveFunction(scope);
                this.argValues[0] = holder.engine;

                for(int i = 1; i < this.argValues.length; ++i) {
                    this.argValues[i] = this.getArgument(i).evaluate(scope, cursor);
                }

                return function.invoke(this.resolveName(scope), this.argValues);
            } else {
                return super.evaluate(scope, cursor);
            }
        }
    }

    class CachedScript implements ScriptRunnable {
        public final ScriptEngine engine = new ScriptEngine(null);

        public CachedScript() {
            this.engine.setEnabled(true);
            this.engine.setOption("CacheContent=False");
            this.engine.setOption("FireEventsOnBrackets=True");
            this.engine.setOption("StringProcessingOptions=1");
        }

        @Override
        public boolean isEnabled() {
            return this.engine.isEnabled();
        }

        public void loadScript(String script) {
            this.engine.setScript(script);
        }

        @Override
        public void execute() throws Exception {
            this.engine.run();
        }
    }
}
