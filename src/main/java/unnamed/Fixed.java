package unnamed;

// SKELETON: to be written (issue 7)
public final class Fixed extends Widget {
	public Widget clip;
	public int originX;

	public Fixed(boolean b) {
		super(false, false, false, false);
	}

	public static int multiply(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	public static int divide(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	public static int distance(int dx, int dy) {
		return 0;
	}

	public static int min(int a, int b) {
		return Math.min(a, b);
	}

	public static int max(int a, int b) {
		return Math.max(a, b);
	}

	public static int abs(int a) {
		return Math.abs(a);
	}

	public static void scale(Widget work, int size, Widget transform) {
	}

	public void setBounds(Widget target) {
	}

	public void fill(Widget rect) {
	}

	public void renderAt(ZoomLevel shape) {
	}
}
