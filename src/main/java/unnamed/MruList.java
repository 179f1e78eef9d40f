/*
 * Keeps a per-key list of recent lowercase strings that persists through StyleHolder's compact
 * store under "MRUMemory_" plus the key. Entries are held oldest first in the Vector, and toArray
 * reverses them so the newest comes first. Every public accessor calls load first, which reads the
 * stored list only once until reset clears the loaded flag. Each add or remove that changes the
 * list rewrites the whole stored record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class MruList implements LowMemoryListener{
	/**
	 * Maps each key to its one instance; the constructor registers itself here, so getInstance
	 * builds a list only the first time a key is seen.
	 */
	private static final Hashtable instances = new Hashtable();
	private final String storeName;
	private final int maxSize;
	private final Vector items;
	private boolean loaded;
	
	private MruList(String key, int maximumSize) {
		this.items = new Vector();
		if (maximumSize < 1) {
			throw new IllegalArgumentException(new StringBuffer().append("maximumSize < 1: ").append(maximumSize).toString());
		}
		this.storeName = new StringBuffer().append("MRUMemory_").append(key).toString();
		this.maxSize = maximumSize;
		Util.addListener(this);
		instances.put(key, this);
	}

	public final void reset() {
		this.loaded = false;
		this.items.removeAllElements();
		
	}

	public final int size() {
		this.load();
		return this.items.size();
	}
	
	/**
	 * Element n-i-1 goes to slot i. With items [a, b, c], the result is [c, b, a].
	 */
	public final String[] toArray() {
		this.load();
		int n = this.size();
		String[] newestFirst = new String[n];
		for (int i = 0; i < n; ++i) {
			newestFirst[i] = (String)this.items.elementAt(n - i - 1);
		}
		return newestFirst;
	}
	
	/**
	 * A list created here has a capacity of 20, and later calls with the same key return that same
	 * object.
	 */
	public static MruList getInstance(String key) {
		MruList ml = (MruList)instances.get(key);
		if (ml == null) {
			ml = new MruList(key, 20);
		}
		return ml;
	}

	public final void remove(String entry) {
		if (entry != null) {
			this.load();
			// The entry is normalized the same way as in add, so " Foo " removes the stored "foo".
			entry = entry.trim().toLowerCase();
			if (this.items.removeElement(entry)) {
				this.save();
			}
		}
	}

	/**
	 * Returns true for any non-blank entry, even one that is already newest and causes no save. A
	 * blank or null entry returns false.
	 */
	public final boolean add(String entry) {
		if (entry != null) {
			this.load();
			entry = entry.trim().toLowerCase();
			if (entry.length() != 0) {
				// When the entry is already the last (newest) element, the list and the store are
				// left untouched.
				if (this.items.size() <= 0 || !this.items.lastElement().equals(entry)) {
					// An existing copy is dropped first so the entry moves to the end instead of
					// appearing twice. If the list is still full, the oldest element at index 0 is
					// evicted.
					this.items.removeElement(entry);
					if (this.items.size() >= this.maxSize) {
						this.items.removeElementAt(0);
					}
					this.items.addElement(entry);
					this.save();
				}
				return true;
			}
		}
		return false;
	}

	private void load() {
		if (this.loaded) {
			return;
		}
		// The flag is set before reading, so a failed read is not retried on the next call.
		this.loaded = true;
		try {
			DataInput dataInput = Util.openStoredData(this.storeName);
			if (dataInput != null) {
				// The record is an unsigned 16-bit count followed by that many UTF strings,
				// matching what save writes.
				int entries = dataInput.readUnsignedShort();
				for (int i = 0; i < entries; ++i) {
					String item = dataInput.readUTF();
					// Only the last maxSize stored entries are kept, and duplicates are skipped.
					// With 25 stored entries and maxSize 20, i runs from 0 to 24 and only i >= 5
					// are added.
					if (i >= entries - this.maxSize && !this.items.contains(item)) {
						this.items.addElement(item);
					}
				}
			}
		} catch (IOException ioException) {
			Engine.logError("MEMORY", ioException);
			this.loaded = true;
			// On a read error the stored record is cleared and the in-memory list emptied, so the
			// next save starts from nothing.
			StyleHolder.getCompactStyle().storeData(this.storeName, null);
			this.items.removeAllElements();
		}
	}

	private void save() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// Locking the Vector keeps its size and elements consistent while they are written
			// out.
			synchronized (this.items) {
				int n = this.items.size();
				dataOutputStream.writeShort(n);
				for (int i = 0; i < n; ++i) {
					dataOutputStream.writeUTF((String)this.items.elementAt(i));
				}
			}
			byte[] blob = byteArrayOutputStream.toByteArray();
			StyleHolder.getCompactStyle().storeData(this.storeName, blob);
		} catch (IOException ioException) {
			Engine.logError("MEMORY", ioException);
		}
	}
}
