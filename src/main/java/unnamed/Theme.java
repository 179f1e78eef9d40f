package unnamed;

/** The font family that text shapes are drawn with. */
public final class Theme {
	/** The family applied last, null before any. */
	static String family;

	public static void applyFont(String family) {
		Theme.family = family;
	}
}
