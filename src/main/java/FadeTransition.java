/*
 * Draws a full-screen black overlay whose alpha rises one step per call, then reports completion.
 * Progress lives in the static phase and step, so only one fade runs at a time, and it advances
 * only through repeated calls; each call that is not the last sleeps 100 ms.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeTransition {
	private static int phase = 0;
	private static int step = 0;
	private static boolean finished = false;

	/**
	 * The alpha byte alone picks the path: an opaque color uses fillRect, a partly transparent one
	 * a 240x320 ARGB buffer, and alpha 0 draws nothing.
	 */
	private static void fillScreen(Graphics graphics, int x, int y, int width, int height, int color) {
		if ((color & 0xFF000000) == 0xFF000000) {
			graphics.setColor(color);
			graphics.fillRect(0, 0, 240, 320);
		} else if ((color & 0xFF000000) != 0) {
			int[] rgb = new int[240 * 320];
			rgb[0] = color;
			// Each copy doubles the filled prefix (1, 2, 4, ...); at 65536 the last chunk shrinks
			// to 11264 to end exactly at 76800.
			for (int filled = 1; filled < rgb.length;) {
				int chunk = filled;
				if (filled + chunk > rgb.length) {
					chunk = rgb.length - filled;
				}
				System.arraycopy(rgb, 0, rgb, filled, chunk);
				filled += chunk;
			}
			graphics.drawRGB(rgb, 0, 240, 0, 0, 240, 320, true);
		}
	}

	public static final boolean updateFade(Graphics graphics, boolean flag, int amount) {

		// Phase 0 lands on case 2 and phase 1 on case 3.
		switch (phase + 2) {
			case 0:
				//fadeIn
				fillScreen(graphics, 0, 0, 240, 320, ((15 - step) << 28) | ((15 - step) << 24));

				if (step >= 15) {
					step = 0;
					phase++;
				} else {
					step++;
				}
				break;
			case 1:

				if (Loader.step(6)) {
					phase++;
				}
				break;
			case 2:
				//fadeOut
				fillScreen(graphics, 0, 0, 240, 320, ((step << 28) | step << 24));

				// Alpha is 0x11 times step, so step 0 is invisible and the 16th call, at step 15,
				// is opaque.
				if (step >= 15) {
					step = 0;
					phase++;
				} else {
					step++;
				}
				break;
			case 3:
				// Step is back at 0 here, so this draws opaque black and returns before the sleep.
				fillScreen(graphics, 0, 0, 240, 320, ((15 - step) << 28) | ((15 - step) << 24));

				phase = 0; // Reset for next use
				return true; // Fade complete
			case 4:
				if (!finished) {
					fillScreen(graphics, 0, 0, 240, 320, ((15 - step) << 28) | ((15 - step) << 24));

					if (step >= 15) {
						step = 0;
						phase++;
						finished = true;
					} else {
						step++;
					}
				}
				break;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return false;
	}
}
