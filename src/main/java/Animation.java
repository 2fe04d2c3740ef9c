import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A cell animation centred on (x, y). Its file: a frame count (byte), then per frame the cell's
 * x, y, width and height in the image (shorts) and how many updates it shows (byte).
 */
public final class Animation {
	boolean done = true;
	short x;
	short y;
	Image image;
	private short[] cells;
	private byte[] durations;
	private int frame;
	private int shown;
	private int[] rect = new int[4];

	public final void load(InputStream stream) throws IOException {
		DataInputStream reader = new DataInputStream(stream);
		this.durations = new byte[reader.readByte()];
		this.cells = new short[this.durations.length * 4];
		for (int i = 0; i < this.durations.length; i++) {
			for (int j = 0; j < 4; j++) {
				this.cells[i * 4 + j] = reader.readShort();
			}
			this.durations[i] = reader.readByte();
		}
	}

	/**
	 * A file holds one animation, so the index is always 0.
	 */
	final void start(byte index) {
		this.frame = 0;
		this.shown = 0;
		this.done = false;
	}

	/**
	 * Ends on the last frame once it has shown its updates.
	 */
	final void update() {
		if (++this.shown >= this.durations[this.frame]) {
			this.shown = 0;
			if (this.frame + 1 < this.durations.length) {
				this.frame++;
			} else {
				this.done = true;
			}
		}
	}

	final void getBounds(int[] rect, byte index) {
		rect[2] = this.cells[this.frame * 4 + 2];
		rect[3] = this.cells[this.frame * 4 + 3];
		rect[0] = this.x - rect[2] / 2;
		rect[1] = this.y - rect[3] / 2;
	}

	final void draw(Graphics graphics) {
		getBounds(this.rect, (byte) 0);
		graphics.setClip(this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
		graphics.drawImage(this.image, this.rect[0] - this.cells[this.frame * 4], this.rect[1] - this.cells[this.frame * 4 + 1],
				Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}
}
