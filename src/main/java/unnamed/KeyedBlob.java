package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class KeyedBlob implements Persistable {
	/** Key written to the stream and passed to the store. */
	private final String key;
	
	/** Receives the bytes read for the key. */
	private final Renderable store;

	public KeyedBlob(String historyId, Renderable renderable) {
		key = historyId;
		store = renderable;
	}
	
	
	
	/** Reads a length-prefixed byte block (-1 for none) and hands it to the store. */
	public final boolean read(DataInput in) throws IOException {
		int length = in.readInt();
		byte[] imgBytes = null;
		if (length != -1) {
			imgBytes = new byte[length];
			in.readFully(imgBytes);
		}
		store.saveImage(key, imgBytes);
		return true;
	}
	
	public final void write(DataOutput out) throws IOException {
		out.writeUTF(key);
	}
	
	public final boolean isPersistent() {
		return true;
	}

	public final int getTypeId() {
		return 9;
	}
	
}
