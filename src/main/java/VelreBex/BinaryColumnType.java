/*
 * Holds a single BinaryValue in data slot 0 of the field, so setValue and getValue read and write
 * the same slot.
 */
package VelreBex;

class BinaryColumnType extends FieldBase
 
{
	public void setValue(BinaryValue value)
	{
		setData(value, 0);
	}

	public BinaryValue getValue()
	{
		return BinaryValue.valueOf(getData(0));
	}
	
	/**
	 * Default constructor.
	 */
	public BinaryColumnType()
	{
		// The size and type code are fixed here, so every instance starts with the same layout.
		setSize(sizeOf(24L));
		setTypeCode(192);
	}
}
