/*
 * Keeps an ordered, growable list of child widgets, paints them in index order and merges their
 * bounds into one rectangle. addChild sets each child's parent to this container, so the inherited
 * getters in Widget fall back to the values a container sets. Only the first childCount slots of
 * children are live.
 */
package unnamed;

public class Container extends Widget {

	public int childCount;
	public Widget[] children;

	public Container() {
		this.children = new Widget[4];
	}

	public Container(boolean boolean1) {
		this();
		this.scaleY = 2;
		this.border = new Widget(-16777216);
		this.background = EMPTY;
		this.shearX = 256;
		this.bottom = this.top = 1;
		this.left = 4 << 8;
		Theme.applyFont("Helvetica");
		this.margin = new Widget(false, false);
	}

	/**
	 * Starts from an empty rectangle and unions in each child's bounds, skipping null children and
	 * null results. With no children the result stays empty, and the result also replaces
	 * this.bounds.
	 */
	public final Widget getBounds() {
		this.bounds = new Widget(false, false, false);
		for (int i = 0; i < this.childCount; i++) {
			final Widget widget = this.children[i];
			if (widget == null)
				continue;
			final Widget childBounds = widget.getBounds();
			if (childBounds == null)
				continue;
			this.bounds.unionWith(childBounds);
		}

		return this.bounds;
	}

	public void paint(Widget target) {
		if (this.childCount != 0 && this.visible) {
			for (int x = 0; x < childCount; x++) {
				final Widget cur = children[x];
				if (cur != null)
					cur.paint(target);
			}
			if (0 != 0) {
				dirtyRegion = new Widget(false, false);

				bounds = getBounds();
				if (bounds != null && !bounds.isEmpty()) {
					ZoomLevel curRect = ZoomLevel.create(bounds.left << 8,
							bounds.top << 8, bounds.right << 8,
							bounds.bottom << 8);
					final Fixed state = target.state;
					state.opaque = opaque;
					state.dirtyRect = target.dirtyRect;
					final Widget fill = new Widget(-1543503617);
					state.clip = dirtyRegion;
					state.bounds = bounds;
					state.scaleY = 2;
					state.border = EMPTY;
					state.background = fill;
					state.shearX = 512;
					state.renderAt(curRect);

				}
			}
		}
	}

	/**
	 * Index -1 or childCount appends, 0 to childCount-1 inserts and shifts later children right,
	 * and any other index is ignored. A full array first doubles, for example from 4 slots to 8.
	 */
	public final void addChild(Widget widget, int index) {
		if (index > this.childCount || (index < 0 && index != -1))
			return;

		if (this.childCount == this.children.length) {
			Widget[] widgets = new Widget[this.childCount * 2];
			System.arraycopy(this.children, 0, widgets, 0, this.childCount);
			this.children = widgets;
		}
		if (index == -1 || index == this.childCount) {
			widget.parent = this;
			this.children[this.childCount++] = widget;
			return;
		}
		System.arraycopy(this.children, index, this.children, index + 1,
				this.childCount - index);
		this.children[index] = widget;
		this.childCount++;
		widget.parent = this;
	}
	
	

}
