/*
 * Builds and sends a request from a list of RpcParameter values, where table parameters need
 * column types read from the server catalog. The constructor immediately queries sys.table_types
 * for each user table type named by those parameters and keeps the column rows in tableTypes.
 * execute then writes the headers, the name or id, the flags and each parameter into one packet,
 * encoding table values column by column with the catalog types, and returns a reader over the
 * reply.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.List;

class TableTypeLoader extends TdsRequest {

	/**
	 * Written only when schemaName is null; the public constructor passes -1.
	 */
	private final int databaseId;

	private final String schemaName;

	private final List<RpcParameter> parameters;

	private short flags = 0;

	private static String TABLE_TYPE_QUERY = "SELECT t.name [table_type_name] "
			+ ",schema_name(t.schema_id) [schema_name] ,c.name [column_name] "
			+ ",y.name [data_type] ,c.max_length ,c.precision ,c.scale "
			+ ",c.is_identity ,c.is_nullable FROM sys.table_types t INNER JOIN sys.columns c "
			+ "ON c.object_id = t.type_table_object_id "
			+ "INNER JOIN sys.types y ON y.user_type_id = c.user_type_id "
			+ "WHERE t.is_user_defined = 1 AND t.is_table_type = 1";

	/**
	 * Stays null when no parameter is a table with a TableValue; findColumnType is reached only
	 * for such parameters, so it never sees null.
	 */
	private List<TableTypeColumn> tableTypes;

	public TableTypeLoader(ChunkedChannel channel, String schemaName,
			List<RpcParameter> parameters, ConnectionSettings settings)
			throws Exception {
		this(channel, -1, schemaName, parameters, settings);
	}

	protected TableTypeLoader(ChunkedChannel channel, int databaseId,
			String schemaName, List<RpcParameter> parameters, ConnectionSettings settings)
			throws Exception {

		super(channel, settings);

		this.databaseId = databaseId;
		this.schemaName = schemaName;
		this.parameters = parameters;

		// Runs the catalog query on the channel during construction, so creating a loader performs
		// I/O and may throw.
		loadTableTypes();
	}

	private void loadTableTypes() throws Exception {

		StringBuilder b = new StringBuilder();
		StringBuilder tmpSb = new StringBuilder();
		for (RpcParameter p : parameters) {

			if ((SqlDataType.TABLE.typeId == p.type.typeId)
					&& (p.value instanceof TableValue)) {

				// Doubles apostrophes, e.g. type'x becomes type''x, so the name can sit inside a
				// quoted literal.
				String escName = quoteName(tmpSb, p.typeName);

				if (b.length() == 0) {
					// Builds a list like t.name='A' OR t.name='B', later wrapped in parentheses
					// after the fixed filter.
					b.append(" t.name='").append(escName).append("'");
				} else {
					b.append(" OR t.name='").append(escName).append("'");
				}
			}
		}

		if (b.length() > 0) {
			BatchItem batch = BatchItem.create(
					TABLE_TYPE_QUERY + " AND (" + b.toString() + ")");
			ReplyReader parser = new RawBatchEntry(channel, settings,
					QueryHelper
							.buildStatementSql(batch, null))
					.execute();
			tableTypes = new ArrayList<TableTypeColumn>();

			try {
			while (parser.readNext()) {

				String tableType = (String) parser
						.getValue("table_type_name");
				String columnName = (String) parser
						.getValue("column_name");
				String dataType = (String) parser.getValue("data_type");
				// max_length is cast straight to Short while precision and scale go through
				// Number, so those two accept any numeric type.
				short maxLength = (Short) parser.getValue("max_length");
				byte precision = ((Number) parser.getValue("precision")).byteValue();
				byte scale = ((Number) parser.getValue("scale")).byteValue();

				tableTypes.add(new TableTypeColumn(tableType, columnName,
						dataType, maxLength, precision, scale));
			}

			} finally {
			// Closed in finally so the reader is released even if a cast fails.
			parser.close();
			}
		}
	}

	// Doubles single quotes; for a null or empty value the buffer is returned unchanged.
	private static String quoteName(StringBuilder tmpSb, String value) {
		if (!StringUtil.isNullOrEmpty(value)) {
			tmpSb.setLength(0);
			for (int i = 0; i < value.length(); ++i) {
				char ff = value.charAt(i);
				if (ff == '\'') {
					tmpSb.append(ff);
				}
				tmpSb.append(ff);
			}
		}

		return tmpSb.toString();
	}

	@Override
	public ReplyReader execute() throws Exception {

		PacketWriter packet = new PacketWriter();
		writeHeaders(headers, packet);

		// schemaName is written when set; otherwise 0xFFFF and then databaseId are written.
		if (schemaName != null) {
			RpcWriter.writeName(packet, schemaName);
		} else {
			RpcWriter.write(packet, 0xFFFF);
			RpcWriter.write(packet, databaseId);
		}

		RpcWriter.write(packet, flags);

		for (RpcParameter p : parameters) {

			if ((SqlDataType.TABLE.typeId == p.type.typeId)
					&& (p.value instanceof TableValue)) {

				RpcWriter.write(packet, p.name);
				RpcWriter.write(packet, p.flags);
				TdsCodec.writeColumnTypeInfo(packet, this.connection.tdsProtocolVersion, p.type);
				packet.writeByte(0);
				packet.writeByte(0);
				packet.writeByte(0);

				TableValue tvpValue = (TableValue) p.value;
				int columnCount = tvpValue.getColumnCount();
				SqlDataType[] realTypes = new SqlDataType[columnCount];
				packet.writeShort(columnCount);

				for (int i = 0; i < columnCount; ++i) {

					packet.writeInt(0);
					packet.writeShort(1);
					// Looks up the type by table type name and column name; an unknown pair throws
					// and stops the request.
					SqlDataType realType = findColumnType(tableTypes,
							p.typeName, tvpValue.getColumnName(i));
					realTypes[i] = realType;
					TdsCodec.writeColumnTypeInfo(packet, this.connection.tdsProtocolVersion,
							realType);
					packet.writeByte(0);
				}

				// A zero byte ends the column list; each row then starts with byte 1, and the list
				// of rows ends with byte 0.
				packet.writeByte(0);
				for (int i = 0; i < tvpValue.getRowCount(); ++i) {
					Object[] row = tvpValue.getRow(i);
					packet.writeByte(1);

					// Each row must hold at least columnCount values, which are encoded with the
					// catalog types rather than the parameter's own type.
					for (int j = 0; j < columnCount; ++j) {
						TdsCodec.writeParamValue(packet, this.connection.tdsProtocolVersion,
								realTypes[j], row[j]);
					}
				}

				packet.writeByte(0);
			} else {

				RpcWriter.write(packet, p.name);
				RpcWriter.write(packet, p.flags);
				TdsCodec.writeColumnTypeInfo(packet, this.connection.tdsProtocolVersion, p.type);
				TdsCodec.writeParamValue(packet, this.connection.tdsProtocolVersion, p.type, p.value);
				// an encrypted parameter's cipher info follows its value
				if (p.cryptoMetadata != null) {
					packet.write(p.cryptoMetadata);
				}
			}
		}

		TdsDataReader t = channel.sendMessage(packet.toByteArray(),
				(short) 3);
		return new RowStreamReader(t, settings);
	}

	private SqlDataType findColumnType(List<TableTypeColumn> columns, String tableTypeName,
			String columnName) throws Exception {

		for (TableTypeColumn r : columns) {
			if (StringUtil.namesEqual(tableTypeName, r.getTableTypeName())
					&& StringUtil.namesEqual(columnName, r.getColumnName())) {

				// Builds the type from the catalog type name, length, precision and scale, then
				// attaches the connection's collation.
				SqlDataType type = SqlDataTypeFactory.create(SqlTypeNames.toTypeId(r.getDataType()), this.connection.tdsProtocolVersion,
						r.getMaxLength(), r.getPrecision(), r.getScale(), true);

				// Set collation
				type.collation = CollationFactory.create(this.connection.collationValue);
				return type;
			}
		}

		throw new Exception("Unknown table:column " + tableTypeName + ":" + columnName);
	}

}
