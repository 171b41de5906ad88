/*
 * Record whose constructor sets capacity 384 and type 104, then calls initialize; clone builds a
 * fresh instance and fills it through copyTo.
 */
package VelreBex;

public class CloneableRecord extends RecordBase {

	public CloneableRecord() {
		super();
		capacity = 384;
		type = 104;

		initialize();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		CloneableRecord record = new CloneableRecord();
		copyTo(record);

		return record;
	}

}
