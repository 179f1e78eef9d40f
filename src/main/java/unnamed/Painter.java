package unnamed;

// SKELETON: to be written (issue 7)
public final class Painter extends Container {
	public Painter(Renderer image, int[] pixels) {
	}
}
