/*
 * Builds the RPC parameter list for a parameterized statement whose parameters may be encrypted.
 * buildPlaceholders gives two nvarchar values of length 4000, the statement text with each marker
 * replaced by an @name and a declaration list of the parameters; buildParameters appends one entry
 * per parameter in list order. A parameter with a matching EncryptionKeyEntry that has a key is
 * encoded, encrypted into a versioned blob with a MAC and sent as the varbinary max type with a
 * header describing its plain type and key; the others keep their mapped type and raw value.
 */
package VelreBex;

import java.security.SecureRandom;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

final class EncryptedParameterBuilder {
    private final SelectStatement source;
    private final ParameterList parameters;
    /**
     * Collation given to both placeholders and every unencrypted parameter, and read by
     * buildTypeHeader for the two collated types.
     */
    private final Collation encoder;
    /**
     * One cipher instance is reused for every encrypted value.
     */
    private final DataDecryptor cipher;
    private final long sessionKey;

    public EncryptedParameterBuilder(SelectStatement source, ParameterList parameters, Collation encoder,
            long sessionKey) {
        this.source = source;
        this.parameters = parameters;
        this.encoder = encoder;
        this.cipher = new DataDecryptor();
        this.sessionKey = sessionKey;
    }

    public List<RpcParameter> buildPlaceholders() throws Exception {
        List<RpcParameter> placeholders = new ArrayList<RpcParameter>();
        RpcParameter descParam = new RpcParameter();
        descParam.type = SqlDataType.nvarcharType((short) 4000, encoder);
        descParam.value = describeSource();
        placeholders.add(descParam);
        RpcParameter paramsParam = new RpcParameter();
        paramsParam.type = SqlDataType.nvarcharType((short) 4000, encoder);
        paramsParam.value = describeParameters();
        placeholders.add(paramsParam);
        return placeholders;
    }

    public List<RpcParameter> buildParameters(List<? extends EncryptionKeyEntry> cekEntries) throws Exception {
        // Placeholders come first, so the output starts with the two description strings followed
        // by one entry per parameter.
        List<RpcParameter> placeholders = buildPlaceholders();
        encryptParameters(placeholders, cekEntries);
        return placeholders;
    }

    private void encryptParameters(List<RpcParameter> output, List<? extends EncryptionKeyEntry> cekEntries) throws Exception {
        HmacCalculator keyCipher = new HmacCalculator();
        for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = parameters.get(i);
            // Entries are matched by the @-prefixed name, the same form describeParameters and
            // describeSource write.
            String name = "@" + parameter.getName();
            EncryptionKeyEntry cekEntry = EncryptionSupport.findCekByName(cekEntries, name);
            SqlDataType sqlType = SqlTypeMapper.toDbValueType(parameter.getDataType());
            // Precision and scale come from the type spec, not from the value; the scale also
            // indexes timeScaleLengths below, so it must lie within that array.
            int[] precisionScale = SqlTypeMapper.parsePrecisionScale(parameter.getTypeSpec());
            sqlType.precision = (short) precisionScale[0];
            sqlType.scale = (short) precisionScale[1];
            // The plain value is encoded on both paths, though only the encrypted one uses the
            // bytes.
            byte[] paramValue = EncryptionSupport.encodeParamValue(sessionKey, sqlType.typeId, sqlType.collation,
                    (int) sqlType.maxLength, sqlType.precision, sqlType.scale, parameter.getValue());

            // An entry without a key counts as no entry: the value goes unencrypted with its
            // mapped type.
            if (cekEntry != null && cekEntry.key != null) {
                if (sqlType.typeId == 0x6f && parameter.getValue() != null) {
                    // a date/time goes as the TemporalValue buildTypeHeader declares; a date or a time as date or
                    // time(scale) bytes: the datetimn ones above limit a date to smalldatetime's range, a time to datetime
                    TemporalValue value = temporal(parameter.getDataType(), ValueConverter.toDate(parameter.getValue()).getTime());
                    // The parameter is rebuilt around the TemporalValue so buildTypeHeader reads
                    // its kind from the value.
                    parameter = new Parameter(parameter.getName(), parameter.getDataType(), value);
                    // Kind 0 keeps the bytes encoded above; a date (kind 1) is re-encoded as type
                    // 0x28 and a time (kind 2) as 0x29, with the length looked up by scale.
                    if (value.getKind() != 0)
                        paramValue = EncryptionSupport.encodeParamValue(sessionKey, value.getKind() == 1 ? 0x28 : 0x29, null,
                                EncryptionSupport.timeScaleLengths[sqlType.scale], sqlType.precision, sqlType.scale, value);
                }
                // a NULL goes as a NULL of the ciphertext type with its cipher info: no ciphertext is made for it
                byte[] blob = parameter.getValue() == null ? null : encryptValue(keyCipher, cekEntry, paramValue);
                byte[] typeHeader = buildTypeHeader(sqlType, parameter, cekEntry);
                RpcParameter param = new RpcParameter();
                param.name = name;
                param.type = SqlDataType.varbinaryMaxType();
                param.value = blob;
                // Flags 8 and cryptoMetadata are set only on this path; the plain path uses flags
                // 0 and leaves the header unset.
                param.flags = 8;
                param.cryptoMetadata = typeHeader;
                output.add(param);
            } else {
                // The mapped type's collation is overwritten with the builder's own.
                sqlType.collation = encoder;
                RpcParameter param = new RpcParameter();
                param.name = name;
                param.type = sqlType;
                param.value = parameter.getValue();
                param.flags = 0;
                output.add(param);
            }
        }
    }

    private byte[] encryptValue(HmacCalculator keyCipher, EncryptionKeyEntry cekEntry, byte[] paramValue) throws Exception {
        // The IV starts as the first 16 bytes of keyCipher's output over the encoded value under
        // the IV key; encryption type 2 replaces it with random bytes.
        byte[] encryptedValue = keyCipher.compute(cekEntry.key.ivKey, paramValue);
        byte[] iv = new byte[16];
        System.arraycopy(encryptedValue, 0, iv, 0, iv.length);
        if (cekEntry.encryptionType == 2) new SecureRandom().nextBytes(iv); // randomized: a random IV
        int rem = paramValue.length / 16;
        // layout: version byte, 32-byte MAC, 16-byte IV, ciphertext
        byte[] blob = new byte[1 + 32 + 16 + (rem + 1) * 16];
        blob[0] = 1;
        System.arraycopy(iv, 0, blob, 1 + 32, iv.length);
        byte[] cipherText = cipher.encrypt(cekEntry.key.encryptionKey, iv, paramValue);
        System.arraycopy(cipherText, 0, blob, 1 + 32 + 16, cipherText.length);
        // The MAC covers the version byte, the IV, the ciphertext and a trailing byte 1; its first
        // 32 bytes fill the gap left after the version byte.
        byte[] macInput = new byte[1 + iv.length + cipherText.length + 1];
        macInput[0] = 1;
        System.arraycopy(iv, 0, macInput, 1, iv.length);
        System.arraycopy(cipherText, 0, macInput, 1 + iv.length, cipherText.length);
        macInput[macInput.length - 1] = 1;
        byte[] macValue = keyCipher.compute(cekEntry.key.macKey, macInput);
        System.arraycopy(macValue, 0, blob, 1, 32);
        return blob;
    }

    /**
     * Two passes over the same types: the first counts the header length, starting at 1 for the
     * type byte, the second writes the bytes, and the key block is appended after them. 0x6a is
     * folded into 0x6c and 0x2a into 0x6f, and any other type throws. Example: a 0xaf parameter
     * needs 1+2+4+1 = 8 bytes before the 23-byte key block, 31 in all.
     */
    private byte[] buildTypeHeader(SqlDataType sqlType, Parameter parameter, EncryptionKeyEntry cekEntry) throws Exception {
        int typeId = sqlType.typeId;
        int collationCode = 0;
        byte collationFlags = 0;
        int valueLength = 0;
        int length = 0;
        length++;
        byte precision = 0;
        byte scale = 0;
        switch (typeId) {
            case 0x24:
            case 0x26:
                valueLength = (int) sqlType.maxLength;
                length++;
                break;
            case 0x68:
                valueLength = 1;
                length++;
                break;
            case 0x6a:
            case 0x6c:
                typeId = 0x6c;
                valueLength = 11;
                length++;
                int[] precisionScale = SqlTypeMapper.parsePrecisionScale(parameter.getTypeSpec());
                // A precision of 0 from the type spec is written as 1.
                precision = precisionScale[0] == 0 ? (byte) 1 : (byte) precisionScale[0];
                length++;
                scale = (byte) precisionScale[1];
                length++;
                break;
            case 0x6d:
                valueLength = 8;
                length++;
                break;
            case 0x6f:
            case 0x2a:
                typeId = 0x6f;
                TemporalValue datetimeValue = (TemporalValue) parameter.getValue();
                // A NULL value carries no TemporalValue, so its kind comes from the JDBC type
                // alone.
                if (datetimeValue == null) datetimeValue = temporal(parameter.getDataType(), 0);
                if (datetimeValue.getKind() == 0) {
                    valueLength = (int) sqlType.maxLength;
                    length++;
                } else if (datetimeValue.getKind() == 1) {
                    // no extra type bytes
                } else {
                    scale = (byte) sqlType.scale;
                    length++;
                }
                break;
            case 0xaf:
                valueLength = SqlTypeMapper.declaredLength(parameter);
                length += 2;
                collationCode = encoder.getLcid();
                length += 4;
                collationFlags = encoder.getSortId();
                length++;
                break;
            case 0xe7:
                // 0xe7 declares twice the declared length; both collated types then write a 2-byte
                // length, the 4-byte lcid and the sort id byte.
                valueLength = SqlTypeMapper.declaredLength(parameter) * 2;
                length += 2;
                collationCode = encoder.getLcid();
                length += 4;
                collationFlags = encoder.getSortId();
                length++;
                break;
            default:
                throw new Exception("Type " + typeId + " is not supported.");
        }

        byte[] cekHeader = buildKeyBlock(cekEntry);
        int totalLength = length + cekHeader.length;
        int pos = 0;
        byte[] header = new byte[totalLength];
        header[0] = (byte) typeId;
        pos++;
        switch (typeId) {
            case 0x24:
            case 0x26:
            case 0x68:
            case 0x6d:
                header[pos] = (byte) valueLength;
                pos++;
                break;
            case 0x6f:
                TemporalValue datetimeValue = (TemporalValue) parameter.getValue();
                if (datetimeValue == null) datetimeValue = temporal(parameter.getDataType(), 0);
                if (datetimeValue.getKind() == 0) {
                    header[pos] = (byte) valueLength;
                    pos++;
                } else if (datetimeValue.getKind() == 1) {
                    // A date replaces the type byte with 0x28 and writes nothing more; a time uses
                    // 0x29 followed by its scale.
                    header[0] = 0x28;
                } else {
                    header[0] = 0x29;
                    header[pos] = scale;
                    pos++;
                }
                break;
            case 0x6c:
                header[pos] = (byte) valueLength;
                pos++;
                header[pos] = precision;
                pos++;
                header[pos] = scale;
                pos++;
                break;
            case 0xaf:
            case 0xe7:
                ByteWriter.writeShort(header, pos, valueLength);
                pos += 2;
                ByteWriter.writeInt(header, pos, collationCode);
                pos += 4;
                header[pos] = collationFlags;
                pos++;
                break;
            default:
                break;
        }

        // pos now equals the counted length in every case, so the key block fills the rest of the
        // header exactly.
        System.arraycopy(cekHeader, 0, header, pos, cekHeader.length);
        return header;
    }

    // a date/time's kind is its JDBC type's, as describeParameters declares it (a NULL, with no value, at time 0)
    private static TemporalValue temporal(int jdbcType, long time) {
        return new TemporalValue(time, jdbcType == Types.DATE ? 1 : jdbcType == Types.TIME ? 2 : 0);
    }

    // algorithm, encryption type, three ints, 8-byte key metadata version, normalization version
    private byte[] buildKeyBlock(EncryptionKeyEntry cekEntry) throws Exception {
        // 1 + 1 + 4 + 4 + 4 + 8 + 1 = 23 bytes.
        int size = 0;
        size++;
        size++;
        size += 4;
        size += 4;
        size += 4;
        size += 8;
        size++;
        byte[] keyBlock = new byte[size];
        int pos = 0;
        keyBlock[pos++] = cekEntry.algorithmId;
        keyBlock[pos++] = cekEntry.encryptionType;
        ByteWriter.writeInt(keyBlock, pos, cekEntry.key.databaseId);
        pos += 4;
        ByteWriter.writeInt(keyBlock, pos, cekEntry.key.keyId);
        pos += 4;
        ByteWriter.writeInt(keyBlock, pos, cekEntry.key.keyVersion);
        pos += 4;
        // Eight bytes are reserved here, so keyMetadataVersion is expected to be 8 long; the
        // normalization version goes right after what was copied.
        System.arraycopy(cekEntry.key.keyMetadataVersion, 0, keyBlock, pos, cekEntry.key.keyMetadataVersion.length);
        keyBlock[pos + cekEntry.key.keyMetadataVersion.length] = cekEntry.normalizationVersion;
        return keyBlock;
    }

    private String describeParameters() {
        StringBuilder builder = new StringBuilder();
        // Produces "@a <type>, @b <type>" in list order, with the separator only between entries;
        // an empty list gives an empty string.
        for (int i = 0; i < parameters.size(); i++) {
            if (builder.length() > 0) {
                builder.append(", ");
            }

            Parameter parameter = parameters.get(i);
            builder.append("@").append(parameter.getName());
            builder.append(" ");
            builder.append(SqlTypeMapper.toSqlTypeNameWithLength(parameter.getDataType(), parameter));
        }

        return builder.toString();
    }

    private String describeSource() throws Exception {
        return new SqlParameterResolver() {
            // sp_executesql names the parameters: each ? marker becomes @ and the parameter's name
            @Override
            protected String formatValue(Parameter p) {
                return "@" + p.getName();
            }
        }.resolveParameters(source.getText(), parameters);
    }
}
