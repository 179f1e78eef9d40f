package unnamed;

// SKELETON: to be written (issue 7)
public final class Theme {
	public static void applyFont(String family) {
	}
}
