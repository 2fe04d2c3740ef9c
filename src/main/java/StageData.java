import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One stage record: image paths, a 112-byte parameter header and 48 ranges.
 */
public final class StageData {
	private String title;
	private String resourcePath;
	private String imagePath;

	Image image;
	byte[] header = new byte[112];
	Range[] tiles = new Range[48];
	Animation tileSet = new Animation();

	public final void loadResources() throws IOException {
		this.image = Image.createImage(this.title);
		// title is used as the player image path; the animation data comes from resourcePath.
		InputStream imagesDat = getClass().getResourceAsStream(this.resourcePath);
		
		//tileSetの導入
		this.tileSet.load(imagesDat);
		
		Image image = GameCanvas.instance.loadImage(this.imagePath);		
		this.tileSet.image = image;
	}

	/**
	 * Reads records 0 through number in order; only the last one read is kept.
	 */
	public final void readData(InputStream stream, short number) throws IOException {
		for (int i = 0; i <= number; i++) {
			// Each record starts with 4 skipped bytes, then ten UTF strings of which three are
			// kept.
			DataInputStream reader = new DataInputStream(stream);
			reader.skipBytes(4);
			title = reader.readUTF();
			reader.readUTF();
			resourcePath = reader.readUTF();
			imagePath = reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readUTF();
			reader.readFully(header);
			for (int index = 0; index < 48; index++) {
				tiles[index] = new Range();
				tiles[index].value = reader.readInt();
			}
		}
	}

	/**
	 * The table of per-level bomb caps starts at header[37].
	 */
	final byte getValueAt(byte index) {
		return this.header[index + 37];
	}
	
	final int getFrameCount() {
		return this.header[0];
	}
}
