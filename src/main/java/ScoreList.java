import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The ranking: the five best scores, highest first, kept by SaveManager.
 */
public final class ScoreList {
	int[] scores = new int[5];
	private SaveManager manager;

	ScoreList(SaveManager manager) {
		this.manager = manager;
	}

	/**
	 * Enters a score in its place, pushing the lower ones down, and saves the list.
	 */
	final void add(int score) {
		for (int i = 0; i < this.scores.length; i++) {
			if (score > this.scores[i]) {
				int lower = this.scores[i];
				this.scores[i] = score;
				score = lower;
			}
		}
		this.manager.save();
	}

	static void write(ScoreList list, DataOutputStream out) {
		try {
			for (int i = 0; i < list.scores.length; i++) {
				out.writeInt(list.scores[i]);
			}
		} catch (IOException e) {
			System.out.println("write failed.");
		}
	}

	static void read(ScoreList list, DataInputStream in) throws IOException {
		for (int i = 0; i < list.scores.length; i++) {
			list.scores[i] = in.readInt();
		}
	}
}
