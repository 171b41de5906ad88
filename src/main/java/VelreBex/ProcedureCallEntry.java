package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * An RPC request for a stored procedure (EXEC, CALL) with the parameters described by the procedure's
 * metadata; the reply is read by a {@link RowStreamReader}.
 */
class ProcedureCallEntry extends TableTypeLoader
{
    ProcedureCallEntry(ChunkedChannel channel, String procedureName, List<ParamMetadata> parameters, ConnectionSettings settings) throws Exception
    {
        super(channel, procedureName, toRpcParameters(parameters), settings);
    }

    private static List<RpcParameter> toRpcParameters(List<ParamMetadata> parameters)
    {
        List<RpcParameter> result = new ArrayList<RpcParameter>();
        for (ParamMetadata parameter : parameters)
        {
            RpcParameter rpc = new RpcParameter();
            rpc.name = parameter.name;
            rpc.type = SqlTypeMapper.toDbValueType(parameter.typeInfo.jdbcType);
            rpc.type.precision = parameter.typeInfo.precision;
            rpc.type.scale = parameter.typeInfo.scale;
            rpc.type.collation = parameter.typeInfo.collation;
            rpc.value = parameter.value;
            rpc.flags = (byte) parameter.flags;
            rpc.typeName = parameter.userTypeName;
            result.add(rpc);
        }
        return result;
    }
}
