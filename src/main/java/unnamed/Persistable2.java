package unnamed;

/** Holders of memory that can be let go when memory runs low. */
public interface Persistable2 {

	/** Releases what can be loaded again later. */
	void reset();
}
