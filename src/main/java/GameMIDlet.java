import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game's canvas and runs its loop.
 */
public final class GameMIDlet extends MIDlet {

	protected void startApp() {
		if (GameCanvas.instance == null) {
			Display.getDisplay(this).setCurrent(new GameCanvas());
			new Thread(GameCanvas.instance).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
