/**
 * Fixed-point number with 8 fraction bits: value 256 is one pixel.
 */
public final class Range {
	int value;

	public Range() {
	}

	public Range(short pixels) {
		// 3 pixels become 768 and -3 becomes -768.
		this.value = pixels << 8;
	}

	final int toInt() {
		// The arithmetic shift floors: value -128, half a pixel below zero, reads as -1, not 0.
		return this.value >> 8;
	}

	final void setInt(short pixels) {
		this.value = pixels << 8;
	}

	final void addInt(short pixels) {
		this.value += pixels << 8;
	}

	final void add(Range other) {
		this.value += other.value;
	}

	final void sub(Range other) {
		this.value -= other.value;
	}
}
