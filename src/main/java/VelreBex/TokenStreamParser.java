package VelreBex;

class TokenStreamParser extends BerElement {

	VersionElement versionReader;
	PolicyElement policyReader;
	ImprintElement imprintReader;
	SerialElement serialReader;
	TimeElement timeReader;
	AccuracyElement accuracyToken;
	AuthorityElement authorityToken;
	ByteCodeToken byteCodeToken;

	boolean encrypted = false;

	public TokenStreamParser() {
		versionReader = new VersionElement();
		policyReader = new PolicyElement();
		imprintReader = new ImprintElement();
		serialReader = new SerialElement();
		timeReader = new TimeElement();
		accuracyToken = null;
		encrypted = false;
		authorityToken = null;
		byteCodeToken = null;

		tag = 0x30;
	}

	@Override
	protected int decodeContent(byte[] buf, int pos) {
		pos = versionReader.decode(buf, pos);
		pos = policyReader.decode(buf, pos);
		pos = imprintReader.decode(buf, pos);
		pos = serialReader.decode(buf, pos);
		pos = timeReader.decode(buf, pos);

		if (hasMore(buf, pos) && readByte(buf, pos) == 0x30)
		{
			accuracyToken = new AccuracyElement();
			pos = accuracyToken.decode(buf, pos);
		}

		// BOOLEAN: skip tag and length, then read the value byte
		if (hasMore(buf, pos) && readByte(buf, pos) == 0x01) {
			pos += 2;
			encrypted = ((buf[pos++] != 0) ? true : false);
		}

		if (hasMore(buf, pos) && readByte(buf, pos) == 0xA0) {
			authorityToken = new AuthorityElement();
			pos = authorityToken.decode(buf, pos);
		}

		if (hasMore(buf, pos) && readByte(buf, pos) == 0xA1) {
			byteCodeToken = new ByteCodeToken();
			pos = byteCodeToken.decode(buf, pos);
		}

		return skipEndOfContents(buf, pos);

	}
}
