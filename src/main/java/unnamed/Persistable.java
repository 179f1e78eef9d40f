package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** 
 * Persistable uses standard {@code DataInput} and {@code DataOutput}
 * streams to write and read its contents.
 * */
public interface Persistable {

	/** Writes the object contents. */
	void write(DataOutput out) throws IOException;

	/**
	 * Reads the object contents.
	 */
	boolean read(DataInput in) throws IOException;

	boolean isPersistent();

	/** Defines type ID of the object. */
	int getTypeId();
}
