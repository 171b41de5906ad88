package VelreBex;

import java.util.List;

/**
 * An RPC request for a procedure by name, or by its id (10 is sp_executesql).
 */
class RpcRequestEntry extends TableTypeLoader
{
    RpcRequestEntry(ChunkedChannel channel, String procedureName, List<RpcParameter> parameters, ConnectionSettings settings) throws Exception
    {
        super(channel, procedureName, parameters, settings);
    }

    RpcRequestEntry(ChunkedChannel channel, int procedureId, List<RpcParameter> parameters, ConnectionSettings settings) throws Exception
    {
        super(channel, procedureId, null, parameters, settings);
    }
}
