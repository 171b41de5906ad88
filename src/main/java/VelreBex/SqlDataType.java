/*
 * Describes a SQL column type by numeric type id, maximum length, collation, precision and scale.
 * Public static prototypes hold one instance per type id, and the character types carry a shared
 * default collation. The factory methods copy a prototype before filling in length, precision,
 * scale and collation, so the shared prototypes are not altered. copy transfers only those five
 * fields, so reader, writer, UDT and XML info start out null on every copy.
 */
package VelreBex;

public class SqlDataType {

	/**
	 * Declared ahead of the prototypes because static fields initialise in textual order; if it
	 * were placed later, the character prototypes would capture null.
	 */
	private static Collation DEFAULT_COLLATION = new Collation(
			"SQL_Latin1_General_CP1_CI_AS", 38735446068L);

	public int typeId;
	public long maxLength;
	public Collation collation;
	public short precision;
	public short scale;

	/**
	 * Not carried over by copy, so factory results never have these set.
	 */
	public ValueReader typeReader;
	public ValueWriter typeWriter;
	public UdtInfo udtInfo;
	public XmlInfo xmlInfo;

	public static SqlDataType ntextType(Collation collation) {
		SqlDataType type = SqlDataType.NTEXT_TYPE.copy();
		type.maxLength = 2147483646;
		type.precision = 0;
		type.scale = 0;
		type.collation = collation;
		return type;

	}

	/**
	 * This and the other max variants set length 65535 and keep the prototype's type id; the
	 * character variants also take the given collation.
	 */
	public static SqlDataType nvarcharType(Collation collation) {
		SqlDataType type = SqlDataType.NVARCHAR_TYPE.copy();
		type.maxLength = 65535;
		type.precision = 0;
		type.scale = 0;
		type.collation = collation;
		return type;
	}

	public static SqlDataType varcharType(Collation collation) {
		SqlDataType type = SqlDataType.BIGVARCHAR_TYPE.copy();
		type.maxLength = 65535;
		type.collation = collation;
		type.precision = 0;
		type.scale = 0;
		return type;
	}

	public static SqlDataType varbinaryType(short size) {
		SqlDataType type = SqlDataType.BIGVARBINARY_TYPE.copy();
		type.maxLength = size;
		type.collation = null;
		type.precision = 0;
		type.scale = 0;
		return type;
	}

	public static SqlDataType varbinaryMaxType() {
		SqlDataType type = SqlDataType.BIGVARBINARY_TYPE.copy();
		type.maxLength = 65535;
		type.collation = null;
		type.precision = 0;
		type.scale = 0;
		return type;
	}

	/**
	 * Length is twice the given size, so size 50 gives maxLength 100.
	 */
	public static SqlDataType nvarcharType(short size, Collation collation) {
		SqlDataType type = SqlDataType.NVARCHAR_TYPE.copy();
		type.maxLength = size * 2;
		type.precision = 0;
		type.scale = 0;
		type.collation = collation;
		return type;
	}

	/**
	 * Length is fixed at 17 whatever the precision; precision and scale are widened from byte
	 * unchanged.
	 */
	public static SqlDataType decimalType(byte precision, byte scale) {
		SqlDataType type = SqlDataType.DECIMALN_TYPE.copy();
		type.maxLength = 17;
		type.precision = (short) precision;
		type.scale = (short) scale;
		type.collation = null;
		return type;
	}

	public static SqlDataType intNType(short size) {
		SqlDataType type = SqlDataType.INTN_TYPE.copy();
		type.maxLength = size;
		type.precision = 0;
		type.scale = 0;
		type.collation = null;
		return type;
	}

	/**
	 * The Boolean is unboxed, so it must not be null; true gives length 0 and false gives 1.
	 */
	public static SqlDataType bitType(Boolean value) {
		SqlDataType type = SqlDataType.BITN_TYPE.copy();
		type.maxLength = (value.booleanValue() ? 0 : 1);
		type.precision = 0;
		type.scale = 0;
		type.collation = null;
		return type;
	}

	/**
	 * Only a size of exactly 4 keeps length 4; every other size, including 0, maps to 8.
	 */
	public static SqlDataType datetimeNType(short size) {

		SqlDataType type = SqlDataType.DATETIMEN_TYPE.copy();
		if (size == 4) {
			type.maxLength = 4;
		} else {
			type.maxLength = 8;
		}
		type.precision = 0;
		type.scale = 0;
		type.collation = null;
		return type;

	}

	/**
	 * true gives length 0 and false gives 16.
	 */
	public static SqlDataType guidType(boolean value) {
		SqlDataType type = SqlDataType.UNIQUEID_TYPE.copy();
		type.maxLength = ((value) ? 0 : 16);
		type.precision = 0;
		type.scale = 0;
		type.collation = null;
		return type;
	}

	/**
	 * A precision of at most 24 gives length 4 and precision 7; anything higher gives length 8 and
	 * precision 15, so 53 gives 8 and 15.
	 */
	public static SqlDataType floatType(byte precision) {

		SqlDataType type = SqlDataType.FLOATN_TYPE.copy();
		type.maxLength = ((precision <= 24) ? 4 : 8);
		type.precision = (short) ((precision <= 24) ? 7 : 15);
		type.scale = 0;
		type.collation = null;
		return type;

	}

	/**
	 * Length grows with scale in steps: up to 2 gives 3, 3 to 4 gives 4, and anything higher gives
	 * 5. The stored scale is clamped to 1 through 7, so scale 0 gives length 3 and scale 1, and
	 * scale 9 gives length 5 and scale 7.
	 */
	public static SqlDataType timeType(byte scale) {

		SqlDataType type = SqlDataType.TIME_TYPE.copy();
		if (scale <= 2) {
			type.maxLength = 3;
		} else if (scale <= 4) {
			type.maxLength = 4;
		} else {
			type.maxLength = 5;
		}
		type.precision = 0;
		type.scale = (short) ((scale < 1) ? 1 : (byte) Math.min(7, scale));
		type.collation = null;
		return type;

	}

	/**
	 * Uses the same thresholds and clamping as timeType, with lengths 6, 7 and 8; for instance,
	 * scale 3 gives length 7 and scale 3.
	 */
	public static SqlDataType datetime2Type(short scale) {
		SqlDataType type = SqlDataType.DATETIME2_TYPE.copy();
		if (scale <= 2) {
			type.maxLength = 6;
		} else if (scale <= 4) {
			type.maxLength = 7;
		} else {
			type.maxLength = 8;
		}
		type.precision = 0;
		type.scale = (short) ((scale < 1) ? 1 : (byte) Math.min(7, scale));
		type.collation = null;
		return type;
	}

	/**
	 * Returns a plain copy of the prototype, so length, precision and scale stay 0.
	 */
	public static SqlDataType tvpType() {
		return SqlDataType.TVP_TYPE.copy();
	}

	public SqlDataType() {
	}

	/**
	 * The collation is shared by reference, not duplicated.
	 */
	public SqlDataType copy() {
		SqlDataType clone = new SqlDataType();
		clone.typeId = this.typeId;
		clone.maxLength = this.maxLength;
		clone.collation = this.collation;
		clone.precision = this.precision;
		clone.scale = this.scale;
		return clone;
	}

	/**
	 * Prototypes start with zero length, precision and scale; the factories set these afterwards
	 * on a copy.
	 */
	private SqlDataType(int id, Collation collation) {
		this.typeId = id;
		this.maxLength = 0;
		this.collation = collation;
		this.precision = 0;
		this.scale = 0;
	}

	private SqlDataType(int id) {
		this(id, null);
	}

	/**
	 * Being public and non-final, these prototypes are shared by every user; the factories only
	 * ever change copies.
	 */
	public static SqlDataType NULL_TYPE = new SqlDataType(31);

	public static SqlDataType TINYINT_TYPE = new SqlDataType(48);
	public static SqlDataType BIT_TYPE = new SqlDataType(50);
	public static SqlDataType SMALLINT_TYPE = new SqlDataType(52);
	public static SqlDataType INT_TYPE = new SqlDataType(56);
	public static SqlDataType SMALLDATETIME_TYPE = new SqlDataType(58);
	public static SqlDataType REAL_TYPE = new SqlDataType(59);
	public static SqlDataType MONEY_TYPE = new SqlDataType(60);
	public static SqlDataType DATETIME_TYPE = new SqlDataType(61);
	public static SqlDataType FLOAT_TYPE = new SqlDataType(62);
	public static SqlDataType SMALLMONEY_TYPE = new SqlDataType(122);
	public static SqlDataType BIGINT_TYPE = new SqlDataType(127);
	public static SqlDataType UNIQUEID_TYPE = new SqlDataType(36);
	public static SqlDataType INTN_TYPE = new SqlDataType(38);
	public static SqlDataType DECIMAL_TYPE = new SqlDataType(55);
	public static SqlDataType NUMERIC_TYPE = new SqlDataType(63);

	public static SqlDataType BITN_TYPE = new SqlDataType(104);
	public static SqlDataType DECIMALN_TYPE = new SqlDataType(106);
	public static SqlDataType NUMERICN_TYPE = new SqlDataType(108);

	public static SqlDataType FLOATN_TYPE = new SqlDataType(109);
	public static SqlDataType MONEYN_TYPE = new SqlDataType(110);
	public static SqlDataType DATETIMEN_TYPE = new SqlDataType(111);

	public static SqlDataType DATE_TYPE = new SqlDataType(40);
	public static SqlDataType TIME_TYPE = new SqlDataType(41);
	public static SqlDataType DATETIME2_TYPE = new SqlDataType(42);
	public static SqlDataType DATETIMEOFFSET_TYPE = new SqlDataType(43);

	public static SqlDataType CHAR_TYPE = new SqlDataType(47, DEFAULT_COLLATION);
	public static SqlDataType VARCHAR_TYPE = new SqlDataType(39,
			DEFAULT_COLLATION);
	public static SqlDataType BINARY_TYPE = new SqlDataType(45);
	public static SqlDataType VARBINARY_TYPE = new SqlDataType(37);

	public static SqlDataType BIGVARBINARY_TYPE = new SqlDataType(165);
	public static SqlDataType BIGVARCHAR_TYPE = new SqlDataType(167,
			DEFAULT_COLLATION);
	public static SqlDataType BIGBINARY_TYPE = new SqlDataType(173);

	public static SqlDataType BIGCHAR_TYPE = new SqlDataType(175,
			DEFAULT_COLLATION);
	public static SqlDataType NVARCHAR_TYPE = new SqlDataType(231,
			DEFAULT_COLLATION);
	public static SqlDataType NCHAR_TYPE = new SqlDataType(239,
			DEFAULT_COLLATION);

	public static SqlDataType XML_TYPE = new SqlDataType(241);
	public static SqlDataType UDT_TYPE = new SqlDataType(240);
	public static SqlDataType TEXT_TYPE = new SqlDataType(35,
			DEFAULT_COLLATION);

	public static SqlDataType IMAGE_TYPE = new SqlDataType(34);

	public static SqlDataType NTEXT_TYPE = new SqlDataType(99,
			DEFAULT_COLLATION);
	public static SqlDataType SQL_VARIANT_TYPE = new SqlDataType(98);
	public static SqlDataType TVP_TYPE = new SqlDataType(243);
	/**
	 * An alias for the same instance as TVP_TYPE, so it must follow that declaration.
	 */
	public static SqlDataType TABLE = TVP_TYPE;
}
