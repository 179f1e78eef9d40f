package unnamed;

/** Holders of memory that can be let go when memory runs low. */
public interface LowMemoryListener {

	/** Releases what can be loaded again later. */
	void reset();
}
