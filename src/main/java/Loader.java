import java.io.IOException;

/**
 * Loads the chosen ship one step a call.
 */
public final class Loader {
	private static int done = 0;
	private static StageData stage;

	/**
	 * Does the next step; true once count steps are done, and the next call starts over.
	 */
	static boolean step(int count) {
		try {
			switch (done) {
			case 0:
				GameCanvas.instance.level = new Level();
				break;
			case 1:
				stage = new StageData();
				stage.readData(Loader.class.getResourceAsStream("/ships.dat"), (short) GameCanvas.chosenShip);
				break;
			case 2:
				stage.loadResources();
				break;
			case 3:
				// The sheet of the ship chosen now, not of the one flown before.
				Player2.effectImage = null;
				Player2.loadImage();
				break;
			case 4:
				SaveManager.getInstance();
				break;
			case 5:
				GameCanvas.instance.player.attach(stage);
				break;
			}
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		if (++done < count) {
			return false;
		}
		done = 0;
		return true;
	}
}
