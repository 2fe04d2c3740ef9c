/**
 * A direction or velocity of two fixed-point ranges.
 */
public final class Vector2 {
	/**
	 * Straight up the screen.
	 */
	static final Vector2 DEFAULT = new Vector2();
	static {
		DEFAULT.set((short) 0, (short) -1);
	}

	Range x = new Range();
	Range y = new Range();

	final void set(Vector2 other) {
		this.x.value = other.x.value;
		this.y.value = other.y.value;
	}

	final void set(short x, short y) {
		this.x.setInt(x);
		this.y.setInt(y);
	}

	/**
	 * Scales to length 1.0 (256); a zero vector stays zero.
	 */
	final void normalize() {
		int length = (int) Math.sqrt((double) this.x.value * this.x.value + (double) this.y.value * this.y.value);
		if (length != 0) {
			this.x.value = (this.x.value << 8) / length;
			this.y.value = (this.y.value << 8) / length;
		}
	}

	final void scale(int factor) {
		this.x.value *= factor;
		this.y.value *= factor;
	}
}
