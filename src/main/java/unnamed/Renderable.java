package unnamed;

/** Receives the bytes fetched for a name. */
public interface Renderable {

	/** Called with the bytes for the name, or null when there are none. */
	void saveImage(String name, byte[] bytes);
}
