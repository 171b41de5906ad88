/*
 * Keeps a file entry's sequence number and its create, modify, access and deletion times in fields
 * 0 to 4 of FieldBase, with type and flags set at construction.
 */
package VelreBex;

class FileHeader extends FieldBase
{
	public int getSequence()
	{
		return toInt(getField(0), 0);
	}

	public long getCreateTime()
	{
		return toLong(getField(1), 0L);
	}

	public long getModifyTime()
	{
		return toLong(getField(2), 0L);
	}

	public long getAccessTime()
	{
		return toLong(getField(3), 0L);
	}

	public long getDeletedAt()
	{
		// Only the deletion time passes -1L rather than 0L to toLong.
		return toLong(getField(4), -1L);
	}

	public void setCreateTime(long time)
	{
		// setField takes the value first and the field index second.
		setField(fromLong(time), 1);
	}

	public void setModifyTime(long time)
	{
		setField(fromLong(time), 2);
	}

	public void setAccessTime(long time)
	{
		setField(fromLong(time), 3);
	}

	public void setDeletedAt(long time)
	{
		setField(fromLong(time), 4);
	}

	////////////////////////////////////////////////////////////////////////
	// constructors
	////////////////////////////////////////////////////////////////////////

	public FileHeader()
	{
		setType(fromUnsignedLong(17L));
		setFlags(192);
	}
}
