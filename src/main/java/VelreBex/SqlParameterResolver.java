package VelreBex;

import java.sql.Types;
import java.util.regex.Pattern;

class SqlParameterResolver extends SqlResolverBase {
	/**
	 * Matches e.g. "-1.5e3", ".5" and "3.". Matching values are inlined unquoted.
	 */
	private static final Pattern NUMERIC_LITERAL = Pattern
			.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
	/**
	 * Also matches the empty string, so an empty binary value becomes "0x".
	 */
	private static final Pattern HEX_LITERAL = Pattern.compile("[0-9A-Fa-f]*");

	@Override
	protected String formatValue(Parameter p) {
		String value = p.getStringValue();

		if (value == null) {
			return "NULL";
		}

		if (p.getDataType() == Types.BOOLEAN) {
			// Only "true", in any case, maps to 1. Anything else maps to 0, and the result is
			// inlined as a number.
			if (ExceptionFormatter.equalsIgnoreCase(Boolean.TRUE.toString(), value))
				value = "1";
			else
				value = "0";
		}

		// string format N'' for unicode data
		if (isUnicodeType(p.getDataType())) {
			// Quotes are doubled, e.g. O'Brien becomes N'O''Brien'.
			StringBuilder sb = new StringBuilder(value.length() + 2);
			sb.append("N'");
			sb.append(value.replace("'", "''"));
			sb.append("'");
			return sb.toString();
		}

		if ((p.getDataType() == Types.BINARY
				|| p.getDataType() == Types.VARBINARY
				|| p.getDataType() == Types.LONGVARBINARY)
				&& HEX_LITERAL.matcher(value).matches())
			return "0x" + value;

		if (NUMERIC_LITERAL.matcher(value).matches())
			return value;

		StringBuilder quoted = new StringBuilder(value.length() + 2);
		quoted.append("'");
		quoted.append(value.replace("'", "''"));
		quoted.append("'");
		return quoted.toString();
	}

	@Override
	public String resolveParameters(String sql, ParameterList pl)
			throws RemoteException {
		SqlTokenizer tokenizer = new SqlTokenizer(sql);
		StringBuilder sb = new StringBuilder();
		int paramNumber = 1;
		int groupLevel = 0;
		int paramIndex = 0;
		boolean checkTableNames = false;
		SqlToken[] nextTokens;

		// resolve parameters
		if (pl != null && pl.size() > 0) {
			try {
				SqlToken[] tokens = tokenizer.peek(1);
				// For CALL/EXEC/EXECUTE, the outermost parentheses are replaced by spaces and bare
				// "name =" gets an "@" prefix.
				if (tokens[0]
						.is("CALL")
						|| tokens[0]
								.is("EXEC")
						|| tokens[0]
								.is("EXECUTE")) {
					checkTableNames = true;
				}
			} catch (Exception xe) {
				throw new RemoteException("Resolver", xe.getMessage(), xe);
			}

			while (!tokenizer.isEnd()) {
				try {
					SqlToken t = tokenizer.next();
					if (t.isParameter() || isNamedParameter(t, pl)) {
						String s = t.text;
						Parameter p = null;

						// If the token is a '?', simply grab the next value
						// otherwise, we need to look up the value by it's key
						if (ExceptionFormatter.equalsIgnoreCase("?", s)) {
							// A '?' takes the next value by position. paramNumber counts these for
							// the named-parameter lookup.
							p = pl.get(paramIndex++);
							paramNumber++;
						}
						// named parameters
						else {
							p = findNamedParameter(paramNumber, s, pl);
						}

						// replace parameter with actual, formatted value

						int len = t.text.length();

						// prepend leading whitespace
						String workingSql = tokenizer.getPendingText();
						// The pending text ends with the token itself, so trimming its length
						// keeps only the text before it, e.g. "a = ?" becomes "a = ".
						sb.append(workingSql.substring(0,
								workingSql.length() - len));

						// prepend formatted value to buffer
						sb.append(formatValue(p));

						// add trailing whitespace if needed after the last
						// parameter
						if (sb.length() > 0
								&& tokenizer.getPosition() < sql
										.length()
								&& Character.isWhitespace(sql
										.charAt(tokenizer
														.getPosition())))
							sb.append(" ");

						// The next pending text starts after this token, so the copied text is not
						// emitted twice.
						tokenizer.markPosition();
					} else if (checkTableNames) {
						if (t.is("(")) {
							// Only the outermost pair is replaced. Nested parentheses are copied
							// through with the pending text.
							if (groupLevel == 0) {
								String workingSql = tokenizer.getPendingText();

								// don't take the '(' into consideration
								sb.append(workingSql.substring(0,
										workingSql.length() - 1)).append(
										" ");
								tokenizer.markPosition();
							}
							groupLevel++;
							continue;
						} else if (t.is(")")) {
							if (groupLevel == 1) {
								String workingSql = tokenizer.getPendingText();

								// don't take the ')' into consideration
								sb.append(workingSql.substring(0,
										workingSql.length() - 1)).append(
										" ");
								tokenizer.markPosition();
							}
							groupLevel--;
							continue;
						}

						// literal parameter names will be interpreted as column
						// names so convert them to parameters
						nextTokens = tokenizer.peek(1);
						if (nextTokens[0].is("=")) {
							if (t.text.indexOf("@") < 0) {
								String workingSql = tokenizer.getPendingText();

								// prepend to buffer
								sb.append(workingSql.substring(0,
										workingSql.length()
												- t.text.length())).append(
										"@" + t.text);

								// add trailing whitespace if needed after the
								// last parameter
								if (sb.length() > 0
										&& tokenizer.getPosition() < sql
												.length()
										&& Character
												.isWhitespace(sql.charAt(tokenizer
														.getPosition())))
									sb.append(" ");

								tokenizer.markPosition();
							}
						}
					}
				} catch (Exception xe) {
					throw new RemoteException("Resolver", xe.getMessage(), xe);
				}
			}

			// prepend to buffer
			sb.append(tokenizer.getPendingText());
			return sb.toString();
		}

		return sql;
	}
}
