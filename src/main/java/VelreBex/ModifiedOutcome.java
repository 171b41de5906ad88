/*
 * Encodes and decodes a message delivery outcome as a described field. encode picks the
 * descriptor, format code and fields from the state passed to setState, while the getters read the
 * decoded descriptor code and fields 0 to 2. Setters for reject and modified properties throw
 * unless setInHandler(true) was called first. reset restores every property to its default,
 * including state 0 and inHandler false.
 */
package VelreBex;

/**
 * Delivery outcome of a message, with the properties of the rejected and
 * modified states.
 */
class ModifiedOutcome extends FieldBase {
	private String errorCondition = "";
	private String errorDescription = "";
	private boolean deliveryFailed = false;
	private boolean undeliverableHere = false;
	private String messageAnnotations = "";

	/**
	 * State 0 encodes descriptor 36, 1 encodes 37 with an error field, 2 encodes 38 and 3 encodes
	 * 39 with the modified fields; any other value leaves the descriptor unchanged.
	 */
	private int state = 0;
	private boolean inHandler = false;

	public int getDeliveryState() {
		// Codes 36 to 39 map back to states 0 to 3, matching what encode wrote; code 35 maps to 4
		// and any other code to -1.
		switch ((int)getDescriptorCode()) {
		case 35:
			return 4;
		case 36:
			return 0;
		case 37:
			return 1;
		case 38:
			return 2;
		case 39:
			return 3;
		default:
			return -1;
		}
	}

	@Override
	public byte[] encode() {
		switch (state) {
		case 0:
			setDescriptor(ulongField(36L));
			// States 0 and 2 write no fields.
			setFormatCode(0x45);
			break;
		case 1:
			setDescriptor(ulongField(37L));
			FieldBase error = new AmqpError(errorCondition,
					errorDescription);
			setFormatCode(0xc0);
			setField(error, 0);
			break;
		case 2:
			setDescriptor(ulongField(38L));
			setFormatCode(0x45);
			break;
		case 3:
			setDescriptor(ulongField(39L));
			setFormatCode(0xc0);
			setField(booleanField(deliveryFailed), 0);
			setField(booleanField(undeliverableHere), 1);
			// Annotations are encoded only when non-empty, and JSON that does not parse into a
			// valid map raises error 202.
			if (!ByteUtil.isNullOrEmpty(messageAnnotations)) {
				FieldBase map = new FieldBase();
				map.parseJson(messageAnnotations);
				if (!map.isValid()) {
					throw new ErrorCodeException(
							202,
							"Invalid JSON supplied for modified message annotations.");
				}
				// The field indexes 0, 1 and 2 match those read back by isDeliveryFailed,
				// isUndeliverableHere and getMessageAnnotations.
				setField(map, 2);
			}
			break;
		}

		return super.encode();
	}

	@Override
	public void reset() {
		super.reset();
		errorCondition = "";
		errorDescription = "";
		deliveryFailed = false;
		undeliverableHere = false;
		messageAnnotations = "";
		state = 0;
		inHandler = false;
	}

	public void setErrorCondition(String value) {
		checkNotInHandler("RejectErrorCondition");
		errorCondition = value;
	}

	public void setErrorDescription(String value) {
		checkNotInHandler("RejectErrorDescription");
		errorDescription = value;
	}

	public void setDeliveryFailed(boolean value) {
		checkNotInHandler("ModifiedDeliveryFailed");
		deliveryFailed = value;
	}

	public void setUndeliverableHere(boolean value) {
		checkNotInHandler("ModifiedUndeliverableHere");
		undeliverableHere = value;
	}

	public void setMessageAnnotations(String value) {
		checkNotInHandler("ModifiedMessageAnnotations");
		messageAnnotations = value;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getErrorCondition() {
		// Outcomes other than state 1 report an empty condition.
		if (getDeliveryState() != 1)
			return "";

		AmqpError error = AmqpError.fromField(getField(0));
		if (error == null)
			return "";

		return error.getCondition();
	}

	public String getErrorDescription() {
		if (getDeliveryState() != 1)
			return "";

		AmqpError error = AmqpError.fromField(getField(0));
		if (error == null)
			return "";

		return error.getDescription();
	}

	public boolean isDeliveryFailed() {
		// Any outcome other than the modified state reports false.
		if (getDeliveryState() == 3)
			return getField(0).getBoolean();

		return false;
	}

	public boolean isUndeliverableHere() {
		if (getDeliveryState() == 3)
			return getField(1).getBoolean();

		return false;
	}

	public String getMessageAnnotations(boolean format) {
		if (getDeliveryState() == 3)
			return getField(2).toJson(format);

		return "";
	}

	public void setInHandler(boolean val) {
		inHandler = val;
	}

	/**
	 * setState and setInHandler are not guarded, but each property setter throws error 606 outside
	 * the handler.
	 */
	private void checkNotInHandler(String property) {
		if (!inHandler)
			throw new ErrorCodeException(
					606,
					property
							+ " cannot be set outside of the MessageIn event handler.");
	}
}
