/*
 * Evaluates LEAST over a list of operands. The base class computes the value, and this class
 * converts it to one type chosen from the arguments' result types.
 */
package VelreBex;

import java.util.List;

final class LeastFunction extends FunctionCallBase {
    public LeastFunction(NamedFunctionCall baseNode, List<Operand> inputList) {
        super(baseNode, "LEAST", inputList);
    }

    private DataTypeInfo resultType;

    @Override
    public Object evaluate(Scope scope, QueryResult cursor) throws Exception {
        Object value = super.evaluate(scope, cursor);
        // A null value is returned as it is, without the result type being computed.
        if (value == null)
            return null;
        DataTypeInfo metadata = getResultType(scope);
        return scope.getConverter().convert(value, metadata.sqlType, metadata.scale, null);
    }

    @Override
    public DataTypeInfo getResultType(Scope scope) throws Exception {
        // Computed once and cached, so later calls ignore their scope. The first argument's type
        // is kept, and each later one replaces it whenever TypePrecedence.isHigher(kept, next)
        // holds. A call with no arguments raises the Formula error.
        if (resultType == null) {
            for (int i = 0, cnt = getArgumentCount(); i < cnt; i++) {
                DataTypeInfo metadata = getArgument(i).getResultType(scope);
                if (resultType == null || TypePrecedence.isHigher(resultType.sqlType, metadata.sqlType))
                    resultType = metadata;
            }
            if (resultType == null)
                throw ErrorFactory.create("Formula", "Invalid LEAST expression.", new Object[0]);
        }
        return resultType;
    }
}
