/*
 * Serves several roles through the same fields: a rectangle (left, top, right, bottom, with
 * Integer.MIN_VALUE marking empty), a point (left as x, right as y), an affine transform (left and
 * scaleY on the diagonal, right and shearX off it, top and bottom as translation, 65536 as unit
 * scale) and a pixel buffer. A surface built from a width and height redraws through refreshClip,
 * which fills the dirty area and then paints the content held in inverse. paint composes margins
 * up the parent chain, maps the dirty rectangle through them and passes inherited style to
 * state.renderAt.
 */
package unnamed;

public class Widget {
	
	public static final Widget EMPTY = new Widget(0);
	/**
	 * Pixel buffer that renderImage draws into and builds its returned image from.
	 */
	private Widget buffer;
	private Widget scratch;
	public int right;
	/**
	 * Set by Container.addChild; the inherited getters and composeTransform walk it toward the
	 * root.
	 */
	public Container parent;
	public Widget inverse;
	public int scaleY;
	public Widget border;
	public int[] pixels;
	public Widget background;
	public Fixed state;
	public int shearX;
	public int top;
	public int bottom;
	public int left;
	public Widget margin;
	public boolean visible;
	public boolean opaque;
	public ZoomLevel rect;
	public Widget dirtyRect;
	public Widget bounds;
	public Widget dirtyRegion;

	static {
		new Widget(0);
		new Widget(0);
	}
	
	/**
	 * Empty rectangle: every edge at Integer.MIN_VALUE, which isEmpty detects on left.
	 */
	public Widget(boolean boolean1, boolean boolean2, boolean boolean3) {
		this.bottom = Integer.MIN_VALUE;
		this.right = Integer.MIN_VALUE;
		this.top = Integer.MIN_VALUE;
		this.left = Integer.MIN_VALUE;
	}

	/**
	 * Identity transform: unit scale 65536 on both diagonal terms, zero shear and translation.
	 */
	public Widget(boolean boolean1, boolean boolean2) {
		this.left = 65536;
		this.scaleY = 65536;
	}

	public Widget(boolean boolean1, boolean boolean2, boolean boolean3, boolean boolean4) {
	}

	/**
	 * Drawing-surface base with its render state, empty bounds and dirty rectangle, and identity
	 * margin.
	 */
	public Widget(boolean boolean1) {
		this.state = new Fixed(false);
		this.bounds = new Widget(false, false, false);
		this.dirtyRect = new Widget(false, false, false);
		this.margin = new Widget(false, false);
	}

	public Widget() {
		this.visible = true;
		this.margin = new Widget(false, false);
	}

	public Widget getBounds() {
		return this.bounds;
	}


	/**
	 * Walks up the parent chain to the first non-null background, giving null if the root has
	 * none.
	 */
	public final Widget getBackground() {
		if (this.background == null) {
			if (this.parent != null)
				return this.parent.getBackground();
			return null;
		}
		return this.background;
	}

	public final Widget getBorder() {
		if (this.border == null) {
			if (this.parent != null)
				return this.parent.getBorder();
			return null;
		}
		return this.border;
	}

	/**
	 * Zero counts as unset and is taken from the parent, so a widget cannot hold 0 here while an
	 * ancestor holds another value. The other int getters follow the same rule.
	 */
	public final int getLeft() {
		if (this.left == 0) {
			if (this.parent != null)
				return this.parent.getLeft();
			return 0;
		}
		return this.left;
	}

	public final int getBottom() {
		if (this.bottom == 0) {
			if (this.parent != null)
				return this.parent.getBottom();
			return 0;
		}
		return this.bottom;
	}

	public final int getTop() {
		if (this.top == 0) {
			if (this.parent != null)
				return this.parent.getTop();
			return 0;
		}
		return this.top;
	}

	public final int getScaleY() {
		if (this.scaleY == 0) {
			if (this.parent != null)
				return this.parent.getScaleY();
			return 0;
		}
		return this.scaleY;
	}

	public final int getShearX() {
		if (this.shearX == 0) {
			if (this.parent != null)
				return this.parent.getShearX();
			return 0;
		}
		return this.shearX;
	}

	public final int getOriginX() {
		int originX = 0;
		if (originX == 0) {
			if (this.parent != null)
				return this.parent.getOriginX();
			return 0;
		}
		return originX;
	}
	/**
	 * Ignores this widget's own pixels field and asks the parent chain, so a widget with no parent
	 * yields null.
	 */
	public final int[] getPixels() {
		if (this.parent != null)
			return this.parent.getPixels();
		return null;
	}
	
	// Applies only the linear part of this transform, without translation.
	private void transformVector(Widget point) {
		// x' = left*x + shearX*y and y' = scaleY*y + right*x; a shear product is skipped when its
		// term is zero because it would add nothing.
		int x = Fixed.multiply(left, point.left);
		if (shearX != 0)
			x += Fixed.multiply(shearX, point.right);
		
		int y = Fixed.multiply(scaleY, point.right);
		if (right != 0)
			y += Fixed.multiply(right, point.left);
		
		point.left = x;
		point.right = y;
		
	}

	/**
	 * Full affine map in place, translation included: the point's left and right become the mapped
	 * x and y.
	 */
	public void applyTransform(Widget widget) {
		int i = Fixed.multiply(this.left, widget.left) + this.top;
		if (this.shearX != 0)
			i += Fixed.multiply(this.shearX, widget.right);
		int j = Fixed.multiply(this.scaleY, widget.right) + this.bottom;
		if (this.right != 0)
			j += Fixed.multiply(this.right, widget.left);
		widget.left = i;
		widget.right = j;
	}



	/**
	 * Same map as applyTransform, but the source point is left unchanged and dest gets both
	 * results shifted right by 8, so 2560 becomes 10. paint uses it to turn dirty-rectangle
	 * corners into output coordinates.
	 */
	public void transformTo(Widget matrix, Widget dest) {
		int x = Fixed.multiply(left, matrix.left) + top;
		if (shearX != 0)
			x += Fixed.multiply(shearX, matrix.right);
		int y = Fixed.multiply(scaleY, matrix.right) + bottom;
		if (right != 0)
			y += Fixed.multiply(right, matrix.left);
		dest.left = x >> 8;
		dest.right = y >> 8;
		
	}
	
	public int distanceTo(Widget other) {
		int dx = other.left - left;
		int dy = other.right - right;
		return Fixed.distance(dx, dy);
	}
	
	/**
	 * Maps the origin and two axis vectors of length size through the linear part only, so the
	 * origin stays at (0,0). It returns the longer of the two mapped axis lengths.
	 */
	public int maxExtent(int size) {
		final Widget origin = new Widget(false, false, false, false);
		final Widget xAxis = new Widget(false, false, false, false);
		final Widget yAxis = new Widget(false, false, false, false);
		origin.right = 0;
		origin.left = 0;
		transformVector(origin);
		xAxis.left = size;
		xAxis.right = 0;
		transformVector(xAxis);
		yAxis.left = 0;
		yAxis.right = size;
		transformVector(yAxis);
		return Fixed.max(origin.distanceTo(xAxis), origin.distanceTo(yAxis));
	}
	
	/**
	 * An empty other changes nothing. An empty this copies other's edges outright, since min
	 * against Integer.MIN_VALUE would keep the sentinel on left and top.
	 */
	public void unionWith(Widget other) {
		if(!other.isEmpty()){
			if(isEmpty()) {
				left = other.left;
				right = other.right;
				top = other.top;
				bottom = other.bottom;
			}
			else {
				left = Fixed.min(left, other.left);
				right = Fixed.max(right, other.right);
				top = Fixed.min(top, other.top);
				bottom = Fixed.max(bottom, other.bottom);
			}
		}
		
	}

	public void setupLayer(Widget clip) {
		this.shearX = 0;
		switch (0) {
		case 1:
		case 2:
			this.inverse = new Widget(clip, false);
			this.inverse.concat(null);
			this.inverse = this.inverse.invert();
			this.bottom = 0 - 0;
			this.left = 0 - 0;
			this.top = Fixed.distance(this.bottom, this.left);
			break;
		case 3:
		case 4:
			this.right = -256;
			this.bounds = clip.invert();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Grows the rectangle to cover the point (left = x, right = y); an empty rectangle collapses
	 * onto the point. Example: left 0 and right 10 with x 15 set right to 15, while x -3 sets left
	 * to -3.
	 */
	public void expandTo(Widget other) {
		if(!isEmpty()) {
			if(other.left >= left) {
				if(other.left > right)
					right = other.left;
			}
			else
				left = other.left;
			if(other.right >= top) {
				if(other.right > bottom)
					bottom = other.right;
			}
			else
				top = other.right;
		}
		else {
			left = right = other.left;
			top = bottom = other.right;
		}
	}
	
	/**
	 * Writes x2 - x1 pixels starting at index x1 + this.right, so right holds the row's start
	 * offset into pixels. A span that is not positive writes nothing.
	 */
	public void drawSpan(Widget other, int frac, int x1, int x2, int y) {
		int offset = x1 + this.right;
		int col = other.left;
		int span = x2 - x1;
		switch (0) {
		case 0: {
			int dest;
			// Colour comes from other.right, and its top byte as alpha scales frac: alpha 128 with
			// frac 255 gives 255 * 128 >> 8 = 127. A frac of 0 draws nothing.
			int color = other.right;
			int alpha = (color >>> 24) & 0xff;
			if (alpha != 255)
				frac = frac * alpha >> 8;
			if (frac != 255) {
				if (frac == 0)
					return;
				// A pixel holding 0 takes the colour with frac as its alpha. Any other pixel
				// blends each channel toward the colour: red 0 toward 200 at frac 128 gives (200 *
				// 128 + 128) >> 8 = 100.
				while (span-- > 0) {
					dest = pixels[offset];
					if (dest == 0) {
						pixels[offset++] = (frac << 24)
								+ (color & 0xffffff);
					} else {
						int r = dest >> 16 & 0xff;
						int g = dest >> 8 & 0xff;
						int b = dest & 0xff;
						pixels[offset++] = ((r + ((((color >> 16) & 0xff) - r)
								* frac + 128 >> 8)) << 16)
								+ ((g + ((((color >> 8) & 0xff) - g) * frac + 128 >> 8)) << 8)
								+ (b + (((color & 0xff) - b) * frac + 128 >> 8))
								+ -16777216;
					}
				}
				return;
			}
			// Reached only when frac is exactly 255 after the alpha scaling, so the colour is
			// copied without blending.
			while (span-- > 0)
				pixels[offset++] = color;
			break;
		}
		case 1: {
			final Widget tempPoint = scratch;
			tempPoint.left = tempPoint.right = 0;
			if (span <= 0)
				return;

			tempPoint.left = x1 << 8;
			tempPoint.right = y << 8;
			other.inverse.applyTransform(tempPoint);
			x1 = tempPoint.left;
			y = tempPoint.right;
			final int start = Fixed.divide(
					Fixed.multiply(x1, other.bottom)
							+ Fixed.multiply(y, other.left),
					other.top);
			final int end = Fixed.divide(
					Fixed.multiply(-x1, other.bottom)
							+ Fixed.multiply(-y, other.left),
					other.top);
			other.clampFixed(Fixed.divide(start, other.top) >> 8,
					Fixed.divide(end, other.top) >> 8);
			int length = ((Object[]) null).length;
			return;
		}
		case 2: {
			final Widget tempPoint = scratch;
			tempPoint.left = tempPoint.right = 0;
			if (span <= 0)
				return;

			tempPoint.left = x1 << 8;
			tempPoint.right = (y << 8);
			other.inverse.applyTransform(tempPoint);
			other.clampFixed(
					Fixed.divide(Fixed.distance(tempPoint.left, tempPoint.right),
							0) >> 8, 0);
			int length = ((Object[]) null).length;
			return;
		}
		case 3:
		case 4: {
			final Widget tempPoint = scratch;
			tempPoint.left = tempPoint.right = 0;
			final Widget boundsHolder = other.bounds;
			
			if(span <= 0) 
				return;
			
			tempPoint.left = x1 << 8;
			tempPoint.right = (y << 8);
			boundsHolder.applyTransform(tempPoint);
			x1 = tempPoint.left;
			y = tempPoint.right;
			int length = ((Object[]) null).length;
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Fits the dest box (width from bottom, height from left) into the src box (sized by shearX
	 * and top) with one uniform scale. That scale is the smaller of the two size ratios, each size
	 * floored at 16 to keep the divisor non-zero; ratios 2 and 4 keep 2. The translation puts the
	 * dest centre on the src centre.
	 */
	private void setupTransform(Container container, Widget target) {
		Widget dest = new Widget(0, 0, this.bottom << 8, this.left << 8);
		Widget src = new Widget(0, 0, this.shearX << 8, this.top << 8);
		Widget temp = new Widget(false, false);
		temp.left = Fixed.divide(Fixed.max(src.right - src.left, 16), Fixed.max(dest.right - dest.left,16));
		temp.scaleY = Fixed.divide(Fixed.max(src.bottom - src.top, 16), Fixed.max(dest.bottom - dest.top, 16));
		temp.left = temp.scaleY = Fixed.min(temp.left, temp.scaleY);
		int xm = (dest.left + dest.right) /2;
		int zm = (src.left + src.right) /2;
		int ym = (dest.top + dest.bottom) /2;
		int wm = (src.top + src.bottom) /2;
		temp.top = zm - Fixed.multiply(xm, temp.left);
		temp.bottom = wm - Fixed.multiply(ym, temp.left);
		// Only a change in some term replaces margin and resets bounds to the full surface.
		if (temp.left != margin.left || temp.right != margin.right
				|| temp.shearX != margin.shearX || temp.scaleY != margin.scaleY
				|| temp.top != margin.top || temp.bottom != margin.bottom) {
			margin = temp;
			resetToSize();
		}
		
		if (0 != 0)
			refreshClip();
		
		// The container becomes the content that refreshClip paints. The surface then takes
		// target's width and height into shearX and top before redrawing.
		this.inverse = container;
		resetToSize();
		
		this.shearX = target.left; 
		this.top = target.top;
		this.state.setBounds(target);
		refreshClip();
	}

	/**
	 * Bounds cover the whole surface, from (0,0) to (shearX, top), which here hold width and
	 * height.
	 */
	public void resetToSize() {
		this.bounds.top = 0;
		this.bounds.left = 0;
		this.bounds.right = this.shearX;
		this.bounds.bottom = this.top;
	}

	public void paint(Widget target) {
		if (Thread.currentThread().isAlive()) {
			final Fixed state = target.state;
			this.dirtyRegion = composeTransform();
			this.dirtyRegion.concat(target.margin);
			state.clip = this.dirtyRegion;
			this.bounds = new Widget(false,false,false);
			
			
			final Widget offset = new Widget(false,false,false,false);
			
			
			final Widget transform = composeTransform();
			
			final Widget dirty = this.dirtyRect;
			
			Widget cornerBounds = new Widget(false, false, false);
			final Widget tempPoint = new Widget(false, false, false, false);
			final Widget tempPoint2 = new Widget(false, false, false, false);
			// Maps the four corners (left,top), (right,top), (right,bottom), (left,bottom),
			// changing one coordinate of tempPoint per step, and grows cornerBounds over them. An
			// empty dirty rectangle leaves cornerBounds empty.
			if(!dirty.isEmpty()){
				tempPoint.left = dirty.left;
				tempPoint.right = dirty.top;
				tempPoint2.left = tempPoint2.right = 0;
				transform.transformTo(tempPoint, tempPoint2);
				cornerBounds.expandTo(tempPoint2);
				tempPoint.left = dirty.right;
				transform.transformTo(tempPoint, tempPoint2);
				cornerBounds.expandTo(tempPoint2);
				tempPoint.right = dirty.bottom;
				transform.transformTo(tempPoint, tempPoint2);
				cornerBounds.expandTo(tempPoint2);
				tempPoint.left = dirty.left;
				transform.transformTo(tempPoint, tempPoint2);
				cornerBounds.expandTo(tempPoint2);
			}
			
			this.bounds = cornerBounds;
			
			Fixed.scale(offset, getShearX(), transform);
			final Widget bds = this.bounds;
			
			// Pads the box on every side by the offset from Fixed.scale shifted right by 16. The
			// four-int constructor then restores left <= right and top <= bottom.
			final int dx = offset.left >> 16;
			final int dy = offset.right >> 16;
			this.bounds = new Widget(bds.left - dx, bds.top - dy, bds.right + dx, bds.bottom + dy);
			
			// Style comes from the inherited getters, so each unset field takes the nearest
			// ancestor's value.
			state.opaque = this.opaque;
			state.dirtyRect = target.dirtyRect;
			state.bounds = this.bounds;
			state.scaleY = getScaleY();
			state.border = getBorder();
			state.background = getBackground();
			state.pixels = getPixels();
			state.originX = getOriginX();
			state.shearX = getShearX();
			state.top = getTop();
			state.bottom = getBottom();
			state.left = getLeft();
			state.renderAt(this.rect);
			
			
			
		}
	}

	/**
	 * Starts from identity and concatenates this widget's margin, then each ancestor's up to the
	 * root, skipping null margins. A point mapped by the result goes through the innermost margin
	 * first.
	 */
	public final Widget composeTransform() {
		final Widget val = new Widget(false, false);
		Widget container = this;
		while (container != null) {
			if (!(container.margin == null))
				val.concat(container.margin);
			container = container.parent;
		}
		return val;
	}

	/**
	 * Replaces this with the product that applies this first and clip second. The new translation
	 * is clip's linear part applied to this translation, plus clip's own. Shear products are added
	 * only when an off-diagonal entry is non-zero, since otherwise each would be zero.
	 */
	public void concat(Widget clip) {
		int left2 = Fixed.multiply(this.left, clip.left);
		int scale2 = Fixed.multiply(this.scaleY, clip.scaleY);
		int top2 = clip.top + Fixed.multiply(this.top, clip.left);
		int bottom2 = clip.bottom + Fixed.multiply(this.bottom, clip.scaleY);

		int shear2 = 0;
		int shear3 = 0;
		if (this.right != 0 || this.shearX != 0 || clip.right != 0
				|| clip.shearX != 0) {
			left2 += Fixed.multiply(this.right, clip.shearX);
			scale2 += Fixed.multiply(this.shearX, clip.right);
			shear2 += Fixed.multiply(this.left, clip.right)
					+ Fixed.multiply(this.right, clip.scaleY);
			shear3 += Fixed.multiply(this.shearX, clip.left)
					+ Fixed.multiply(this.scaleY, clip.shearX);
			top2 += Fixed.multiply(this.bottom, clip.shearX);
			bottom2 += Fixed.multiply(this.top, clip.right);
		}
		this.left = left2;
		this.right = shear2;
		this.shearX = shear3;
		this.scaleY = scale2;
		this.top = top2;
		this.bottom = bottom2;
	}

	/**
	 * With no shear, each scale becomes its reciprocal against 65536 and the translation is
	 * negated and scaled. Otherwise the off-diagonal terms change sign, all four are divided by
	 * the determinant, and the old translation, mapped by the new linear part, is negated. A zero
	 * determinant returns the identity.
	 */
	public Widget invert() {
		final Widget widget = new Widget(false, false);
		final Widget tempPoint = new Widget(false, false, false, false);
		if (this.right == 0 && this.shearX == 0) {
			widget.left = Fixed.divide(65536, this.left);
			widget.scaleY = Fixed.divide(65536, this.scaleY);
			widget.top = -Fixed.multiply(widget.left, this.top);
			widget.bottom = -Fixed
					.multiply(widget.scaleY, this.bottom);
		} else {
			final int m00 = Fixed.divide(this.left, 65536);
			final int m10 = Fixed.divide(this.right, 65536);
			final int m01 = Fixed.divide(this.shearX, 65536);
			final int m11 = Fixed.divide(this.scaleY, 65536);
			final int det = Fixed.multiply(m00, m11) - Fixed.multiply(m10, m01);
			if (det == 0)
				return widget;
			widget.left = Fixed.divide(this.scaleY, det);
			widget.right = -Fixed.divide(this.right, det);
			widget.shearX = -Fixed.divide(this.shearX, det);
			widget.scaleY = Fixed.divide(this.left, det);
			tempPoint.left = this.top;
			tempPoint.right = this.bottom;
			widget.transformVector(tempPoint);
			widget.top = -tempPoint.left;
			widget.bottom = -tempPoint.right;
		}
		return widget;
	}

	/**
	 * Orders its arguments so that left <= right and top <= bottom; (10, 0, 2, 5) gives left 2 and
	 * right 10.
	 */
	public Widget(int left, int top, int right, int bottom) {
		if (left >= right) {
			this.left = right;
			this.right = left;
		} else {
			this.left = left;
			this.right = right;
		}
		if (top >= bottom) {
			this.top = bottom;
			this.bottom = top;
		} else {
			this.top = top;
			this.bottom = bottom;
		}
	}

	/**
	 * Tests only left, which suffices because resetBounds and the empty-rectangle constructor set
	 * every edge.
	 */
	public boolean isEmpty() {
		if (this.left == Integer.MIN_VALUE)
			return true;
		return false;
	}

	

	public Widget(int left, int right, boolean boolean1, boolean boolean2) {
		this.left = left;
		this.right = right;
	}
		
	

	/**
	 * Edges are inclusive, so rectangles that only touch count as intersecting.
	 */
	public boolean intersects(Widget other) {
		if (this.left <= other.right && other.left <= this.right
				&& this.top <= other.bottom && other.top <= this.bottom)
			return true;
		return false;
	}

	/**
	 * Meaningful only when intersects holds: for (0,0,5,5) and (10,10,20,20) the reordering
	 * constructor returns the gap (5,5,10,10), not an empty rectangle.
	 */
	public Widget intersection(Widget other) {
		int left = Fixed.max(this.left, other.left);
		int right = Fixed.min(this.right, other.right);
		int top = Fixed.max(this.top, other.top);
		int bottom = Fixed.min(this.bottom, other.bottom);
		return new Widget(left, top, right, bottom);
	}

	public Widget(Widget widget) {
		this.left = widget.left;
		this.top = widget.top;
		this.right = widget.right;
		this.bottom = widget.bottom;
	}

	public Widget(Widget transform, boolean boolean1) {
		this.left = 65536;
		this.scaleY = 65536;
		this.left = transform.left;
		this.right = transform.right;
		this.shearX = transform.shearX;
		this.scaleY = transform.scaleY;
		this.top = transform.top;
		this.bottom = transform.bottom;
	}

	/**
	 * Single-value holder; drawSpan reads other.right as the ARGB colour.
	 */
	public Widget(int right) {
		this.right = right;
	}

	// Clamps a gradient position to the range 0..256.
	private int clampFixed(int x, int y) {
		// With flag 0, a y above 256 forces 0 and an x above 256 becomes 256. The final checks
		// keep x within 0..256, so 300 gives 256 and -5 gives 0.
		int flag = 0;
		if (Fixed.abs(x) > 256 << 1)
			if(flag != 0)
				x &= 0xff;
		if (y > 256) {
			switch (flag) {
			case 2:
				x += 256;
				if (x < 0) 
					x += 256; 
				break;
			case 1:
				x = -x;
				break;
			default:
				x = 0;
				break;
			}
		}
		if (x > 256) {
			switch (flag) {
			case 2:
				x -= 256;
				break;
			case 1:
				x = 512 - x;
				break;
			default:
				x = 256;
				break;
			}
		}
		if(x < 0 )
			x = 0;
		if (x > 256) 
			x = 256;
		
		return x;
	}

	/**
	 * Grows bounds by 2 on each side, clips the result to the surface (0,0)-(shearX, top) and
	 * drops it if it has no area, then empties bounds. Example: bounds (0,0,10,10) on a surface 8
	 * wide and 100 high give (0,0,8,12).
	 */
	public void refreshClip() {
		if (!this.bounds.isEmpty() && 1 != 0) {
	
			if (1 != 0) {
				
				this.dirtyRect = new Widget(this.bounds);
				
				this.dirtyRect.left -= 2;
				this.dirtyRect.right += 2;
				this.dirtyRect.bottom += 2;
				this.dirtyRect.top -= 2;
				
				this.dirtyRect.left = Fixed.max(this.dirtyRect.left, 0);
				this.dirtyRect.right = Fixed.min(this.dirtyRect.right, this.shearX);
				this.dirtyRect.top = Fixed.max(this.dirtyRect.top, 0);
				this.dirtyRect.bottom = Fixed.min(this.dirtyRect.bottom, this.top);
				
				if (this.dirtyRect.left >= this.dirtyRect.right
						|| this.dirtyRect.top >= this.dirtyRect.bottom)
					dirtyRect.resetBounds();
			} else
				this.dirtyRect = new Widget(0,0,this.shearX, this.top); 

			this.bounds.resetBounds();
			if (!this.dirtyRect.isEmpty()) {
				if (0 != 0) {
					this.dirtyRect.left = 0;
					this.dirtyRect.right = this.shearX;
				}
				
				// The area is filled first, and then the content held in inverse paints with this
				// surface as its target.
				this.state.fill(this.dirtyRect);
				
				if (this.inverse != null) 
					this.inverse.paint(this);
			}
		}
	}

	public void resetBounds() {
		this.bottom = this.right = this.top = this.left = Integer.MIN_VALUE;
	}

	/**
	 * Width goes to bottom and height to left, where setupTransform reads them. The first
	 * setupTransform uses a new default-styled Container, and inverse is then cleared, so redraws
	 * paint no content until renderImage supplies one.
	 */
	public Widget(int width, int height) {
		this(false);
		this.bottom = width;
		this.left = height;
		this.buffer = new Widget(width, height, false);
		this.setupTransform(new Container(false), new Widget(width, height, false));
		this.inverse = null;
	}

	/**
	 * Width goes in left, height in top and pixel count in bottom, with pixels stored row by row;
	 * 4 by 3 gives 12 entries.
	 */
	public Widget(int width, int height, boolean boolean1) {
		this.scratch = new Widget(false, false, false, false);
		this.left = width;
		this.top = height;
		this.bottom = width * height;
		this.pixels = new int[this.bottom];
	}

	/**
	 * getLength must equal the stored width and getHeight the stored height, or
	 * IllegalArgumentException carries the mismatched value. The content is wrapped in a Painter,
	 * drawn into buffer by setupTransform, and the image is built from buffer's pixels.
	 */
	public synchronized Renderer renderImage(Renderer mainImage, final Widget content) {
		int size = mainImage.getLength();
		if (size == this.bottom) {
			size = mainImage.getHeight();
			if (size == this.left) {

				final int[] pixelBuf = buffer.pixels;
				final Container f = new Painter(mainImage, pixelBuf);
				f.addChild(content, -1);
				this.setupTransform(f, buffer);
				Renderer buffi = StyleHolder.getDefaultStyle().createImage(pixelBuf, mainImage.getLength(), mainImage.getHeight(),
						false);
				this.inverse = null;
				return buffi;
			} else {
				throw new IllegalArgumentException(String.valueOf(mainImage.getHeight()));
			}
		} else {
			throw new IllegalArgumentException(String.valueOf(mainImage.getLength()));
		}

	}

	/**
	 * Resets to a pure translation by (top, bottom) at identity scale.
	 */
	public void setOrigin(int top, int bottom) {
		this.left = this.scaleY = 65536;
		this.shearX = this.right = 0;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Fills rows with row stride this.left, the buffer width, and rect is not clipped, so it must
	 * lie inside the buffer. Width 100 with rect (2,3,5,4) writes indices 302 to 304.
	 */
	public void fillRect(int value, final Widget rect) {
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;
		int off = rect.top * this.left;
		final int[] px = this.pixels;
		
		while(h-- > 0) {
			int n = w;
			int pos = off+rect.left;
			
			while(n-- > 0)
				px[pos++] = value;
			
			off += this.left;
		}
	}

}
