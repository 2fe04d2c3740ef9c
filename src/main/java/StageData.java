/*
 * Holds one stage record read from a data stream, and loads the ship and bomb assets it names.
 * readData reads records one after another and keeps only the last, so loadResources must come
 * after it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One stage record: image paths, a 112-byte parameter header and 48 shot directions.
 */
public final class StageData {
	private String shipImagePath;
	private String bombDataPath;
	private String bombImagePath;

	Image image;
	byte[] header = new byte[112];
	Range[] shotDirections = new Range[48];
	Animation bomb = new Animation();

	public final void loadResources() throws IOException {
		this.image = Image.createImage(this.shipImagePath);
		InputStream bombData = getClass().getResourceAsStream(this.bombDataPath);
		
		//bombの導入
		this.bomb.load(bombData);
		
		this.bomb.image = GameCanvas.instance.loadImage(this.bombImagePath);
	}

	public final void readData(InputStream stream, short number) throws IOException {
		// Runs number + 1 times: number 0 keeps the first record and number 2 the third.
		for (int i = 0; i <= number; i++) {
			DataInputStream reader = new DataInputStream(stream);
			// Each record holds 4 skipped bytes, ten UTF strings of which the 1st, 3rd and 4th are
			// kept, 112 header bytes and 48 ints.
			reader.skipBytes(4);
			shipImagePath = reader.readUTF();
			reader.readUTF();
			bombDataPath = reader.readUTF();
			bombImagePath = reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readFully(header);
			for (int index = 0; index < 48; index++) {
				shotDirections[index] = new Range();
				shotDirections[index].value = reader.readInt();
			}
		}
	}

	/**
	 * Bomb caps for each level start at header byte 37.
	 */
	final byte getBombCap(byte level) {
		return this.header[level + 37];
	}
	
	final int getMaxHealth() {
		return this.header[0];
	}
}
