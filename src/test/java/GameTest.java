/*
 * Plays the game without its loop thread: a one-time setup starts the MIDlet headless and keeps
 * its canvas, then each test builds its own GameCanvas and calls keyPressed, tick and paint on it
 * directly. Building a GameCanvas makes it GameCanvas.instance, which Loader and Bullet reach
 * through, so a test ticks only the canvas it built last. The helpers build on each other: play
 * loads a ship, quiet stops the wave, and ready waits until the ship can be hit. Loader's step
 * counter, chosenShip, Player2's sheet and the saved ranking are static and carry over between
 * tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet starts in MicroEmulator's headless mode; each test then plays a game of its own on a
 * new GameCanvas, frame by frame, with the keys a player presses.
 */
public class GameTest {
	/**
	 * The MIDlet's canvas, kept before any test's new GameCanvas takes over GameCanvas.instance.
	 */
	private static GameCanvas started;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet" });
		// Polls every 50 ms for at most 100 rounds, about five seconds, until the canvas exists
		// and is shown.
		for (int i = 0; i < 100 && (GameCanvas.instance == null || !GameCanvas.instance.isShown()); i++) {
			Thread.sleep(50);
		}
		started = GameCanvas.instance;
	}

	/** Chooses the ship on the title and loads it. */
	private static GameCanvas play(int ship) {
		GameCanvas game = new GameCanvas();
		// The key codes KEY_NUM1 to KEY_NUM3 are consecutive, so ships 0 to 2 map to keys 1 to 3,
		// and the title sets mode 1.
		game.keyPressed(Canvas.KEY_NUM1 + ship);
		// Each tick runs one Loader step; the sixth returns true and switches to mode 2 in that
		// same tick, which needs Loader's counter at step 0.
		tick(game, 6);
		assertEquals(2, game.mode);
		return game;
	}

	private static void tick(GameCanvas game, int frames) {
		for (int i = 0; i < frames; i++) {
			game.tick();
		}
	}

	/** No more enemies come, and one is held off the screen so that the area goes on. */
	private static void quiet(GameCanvas game) {
		game.sent = game.level.enemyCount;
		// Speed 0 keeps it in place, and while it is active findLeadingEnemy is never null, so the
		// wave never counts as cleared. Its box ends at x -20, and a bullet is freed once it is
		// past x -8, so no shot reaches it.
		game.enemies[0].start(-30, 100, 1 << 20, 0);
	}

	/** A game in which the ship has risen into place and takes hits. */
	private static GameCanvas fighting(int ship) {
		// quiet needs the Level that play loads, so the order is fixed.
		GameCanvas game = play(ship);
		quiet(game);
		ready(game);
		return game;
	}

	private static void ready(GameCanvas game) {
		for (int i = 0; i < 200 && !game.player.isReady(); i++) {
			game.tick();
		}
		assertTrue(game.player.isReady());
	}

	private static void press(GameCanvas game, int action, int frames) {
		// getKeyCode gives this device's key for the action, and setKey maps it back through
		// getGameAction; the key is held for the given frames.
		game.keyPressed(game.getKeyCode(action));
		tick(game, frames);
		game.keyReleased(game.getKeyCode(action));
	}

	/** Active bullets of a type that are still below y. */
	private static int count(GameCanvas game, BulletType type, int y) {
		int count = 0;
		for (int i = 0; i < game.bullets.length; i++) {
			Bullet bullet = game.bullets[i];
			// A larger y is lower on the screen, so bullets that have flown above the bound are
			// left out.
			count += bullet.active && bullet.type == type && bullet.y.toInt() > y ? 1 : 0;
		}
		return count;
	}

	/** The rows of the next main volley. */
	private static int volley(GameCanvas game) {
		BulletType main = game.level.bulletTypes[game.player.stageData.header[3]];
		int y = game.player.posY.toInt() - 12;
		int rows = 0;
		for (int i = 0; i < 10 && rows == 0; i++) {
			game.tick();
			rows = count(game, main, y);
		}
		return rows;
	}

	/** An enemy, or a pickup, held still on the ship's hit box. */
	private static Enemy onShip(GameCanvas game, Enemy enemy, int hp) {
		enemy.start(game.player.getX(), game.player.posY.toInt() + 12, hp, 0);
		game.tick();
		return enemy;
	}

	/** Paints until the fade ends; answers the number of frames it took. */
	private static int fade(GameCanvas game) {
		// The fade advances one step per paint call, so the test paints into an offscreen image
		// until mode leaves 4 or 5, at most 40 times.
		Image screen = Image.createImage(240, 320);
		int frames = 0;
		for (; frames < 40 && game.mode > 3; frames++) {
			game.paint(screen.getGraphics());
		}
		return frames;
	}

	// ---- build, start and fly

	@Test
	public void startsToTheTitleFullScreen() {
		assertNotNull(started);
		assertEquals(240, started.getWidth());
		assertEquals(320, started.getHeight());
		assertEquals(0, started.mode);
	}

	@Test
	public void eachShipLoadsItsOwnRecordAndRisesInBlinking() throws IOException {
		for (int ship = 0; ship < 3; ship++) {
			GameCanvas game = play(ship);
			assertEquals(ship, GameCanvas.chosenShip);
			assertEquals(ship, game.player.getPlayerId());
			quiet(game);
			int y = game.player.posY.toInt();
			assertTrue(y > 320);
			// While rising, the ship moves up with LEFT held, but posX stays at 120 and it blinks;
			// steering starts only once it is ready.
			press(game, Canvas.LEFT, 10);
			assertTrue(game.player.posY.toInt() < y);
			assertTrue(game.player.blinkTimer > 0);
			assertEquals(120, game.player.posX.toInt());
			ready(game);
			assertTrue(game.player.posY.toInt() <= 230);
			press(game, Canvas.LEFT, 1);
			assertTrue(game.player.posX.toInt() < 120);
		}
		// A stream that hands over a few bytes a read still gives the whole record.
		StageData whole = new StageData();
		whole.readData(GameTest.class.getResourceAsStream("/ships.dat"), (short) 2);
		StageData slow = new StageData();
		slow.readData(new FilterInputStream(GameTest.class.getResourceAsStream("/ships.dat")) {
			public int read(byte[] bytes, int offset, int length) throws IOException {
				return super.read(bytes, offset, Math.min(length, 5));
			}

			public long skip(long count) throws IOException {
				// Each skip passes at most one byte, so readData has to repeat skips until the
				// whole count is passed.
				return super.skip(Math.min(count, 1));
			}
		}, (short) 2);
		assertArrayEquals(whole.header, slow.header);
		assertEquals(whole.shotDirections[47].value, slow.shotDirections[47].value);
	}

	@Test
	public void keysMoveTheShipWithinEveryEdge() {
		GameCanvas game = fighting(0);
		press(game, Canvas.LEFT, 60);
		assertEquals(12, game.player.posX.toInt());
		game.keyPressed(Canvas.KEY_NUM6);
		tick(game, 60);
		game.keyReleased(Canvas.KEY_NUM6);
		assertEquals(228, game.player.posX.toInt());
		press(game, Canvas.UP, 80);
		assertEquals(0, game.player.posY.toInt());
		press(game, Canvas.DOWN, 80);
		assertEquals(230, game.player.posY.toInt());
		game.keyPressed(Canvas.KEY_NUM4);
		// hideNotify clears the move flags, so key 4, never released, moves nothing in the next 5
		// frames.
		game.hideNotify();
		tick(game, 5);
		assertEquals(228, game.player.posX.toInt());
	}

	@Test
	public void mainVolleysFireARowEachAndLeaveTheScreen() {
		GameCanvas game = fighting(0);
		assertEquals(1, volley(game));
		game.player.upgrade((byte) 1);
		tick(game, 10);
		assertEquals(2, volley(game));
		Bullet bullet = game.bullets[0];
		int y = bullet.y.toInt();
		// Each frame the bullet must be higher than before until it is freed; the last y seen is
		// already above the top edge.
		for (int i = 0; i < 60 && bullet.active; i++) {
			y = bullet.y.toInt();
			game.tick();
			assertTrue(!bullet.active || bullet.y.toInt() < y);
		}
		assertFalse(bullet.active);
		assertTrue(y < 0);
	}

	@Test
	public void ships0And2FireMirroredSidePairs() {
		for (int ship = 0; ship < 3; ship += 2) {
			GameCanvas game = fighting(ship);
			BulletType side = game.level.bulletTypes[2];
			Bullet[] pair = new Bullet[2];
			for (int i = 0; i < 40 && pair[1] == null; i++) {
				game.tick();
				// found restarts every frame, and only side bullets below y 200, near the ship,
				// count; the search ends once one frame holds two.
				for (int j = 0, found = 0; j < game.bullets.length && found < 2; j++) {
					Bullet bullet = game.bullets[j];
					if (bullet.active && bullet.type == side && bullet.y.toInt() > 200) {
						pair[found++] = bullet;
					}
				}
			}
			int x = game.player.posX.toInt();
			assertEquals(x - pair[0].x.toInt(), pair[1].x.toInt() - x);
			assertNotEquals(pair[0].x.toInt(), pair[1].x.toInt());
			assertEquals(pair[0].y.toInt(), pair[1].y.toInt());
		}
	}

	@Test
	public void rangeIsFixedPointWithEightFractionBits() {
		Range range = new Range((short) -3);
		assertEquals(-768, range.value);
		assertEquals(-3, range.toInt());
		// 128 * 2 is one pixel, so the value 1024 reads as 4; minus 5 gives -1, then plus 2 and 1
		// gives 2.
		range.value = 768 + 128 * 2;
		assertEquals(4, range.toInt());
		range.sub(new Range((short) 5));
		assertEquals(-1, range.toInt());
		range.addInt((short) 2);
		range.add(new Range((short) 1));
		assertEquals(2, range.toInt());
	}

	@Test
	public void clampRangeKeepsAValueBetweenItsBounds() {
		Range min = new Range((short) 12);
		Range max = new Range((short) 228);
		Range value = new Range((short) -5);
		GameCanvas.clampRange(min, value, max);
		assertEquals(12, value.toInt());
		value.setInt((short) 300);
		GameCanvas.clampRange(min, value, max);
		assertEquals(228, value.toInt());
		value.setInt((short) 100);
		GameCanvas.clampRange(min, value, max);
		assertEquals(100, value.toInt());
	}

	@Test
	public void loaderAnswersTrueAfterItsStepsThenStartsOver() {
		GameCanvas game = new GameCanvas();
		GameCanvas.chosenShip = 2;
		// Calls 1 to 5 run steps 0 to 4, so the ship is not yet attached.
		for (int i = 1; i < 6; i++) {
			assertFalse(Loader.step(6));
		}
		assertNull(game.player.stageData);
		assertTrue(Loader.step(6));
		assertEquals(2, game.player.getPlayerId());
		Level level = game.level;
		assertFalse(Loader.step(6));
		assertNotEquals(level, game.level);
		// Five more calls finish a second round and set the counter back to 0, so the next test's
		// play loads from the first step.
		for (int i = 2; i <= 6; i++) {
			Loader.step(6);
		}
	}

	// ---- enemies, homing side shots and the bomb

	@Test
	public void enemiesComeDownAndTheShotsDestroyThemForScore() {
		GameCanvas game = play(0);
		// play's last tick already counted frame 1, so after 24 more frameTick is 25: an enemy
		// enters at y -10 and moves 2 down in that tick, to -8.
		tick(game, 24);
		Enemy first = game.findLeadingEnemy();
		assertTrue(first.y < 0 && first.x >= 20 && first.x < 220);
		game.tick();
		assertEquals(-6, first.y);
		quiet(game);
		ready(game);
		// With 4 destroyed the next kill is the fifth, and 5 / 5 % 2 gives code 1, a weapon
		// pickup.
		game.destroyed = 4;
		Enemy target = game.enemies[1];
		target.start(game.player.getX(), 40, 3, 0);
		tick(game, 40);
		assertFalse(target.active);
		assertEquals(100, game.score);
		assertTrue(game.pickups[0].active);
		assertEquals(1, game.pickups[0].hp);
		// The tenth kill gives 10 / 5 % 2 = 0, a bomb; pickups[0] is still falling, so pickups[1]
		// takes it.
		game.destroyed = 9;
		target.start(game.player.getX(), 40, 3, 0);
		tick(game, 40);
		assertEquals(0, game.pickups[1].hp);
		Enemy missed = game.enemies[2];
		// From y 300 at 2 a frame it passes y 330 after 16 frames and leaves with no points.
		missed.start(200, 300, 3, 2);
		tick(game, 20);
		assertFalse(missed.active);
		assertEquals(200, game.score);
	}

	@Test
	public void ship1HomesOnTheLowestEnemyAndFiresAgainOnceItsShotsAreGone() {
		GameCanvas game = play(1);
		game.sent = game.level.enemyCount;
		tick(game, 60);
		BulletType homing = game.level.bulletTypes[3];
		assertEquals(0, count(game, homing, -100));
		quiet(game);
		Enemy target = game.enemies[1];
		// At y 150 it is lower than quiet's enemy at y 100, so findLeadingEnemy makes it the
		// homing target.
		target.start(200, 150, 1, 0);
		for (int i = 0; i < 25 && count(game, homing, -100) == 0; i++) {
			game.tick();
		}
		assertEquals(2, count(game, homing, -100));
		Bullet bullet = game.bullets[0];
		for (int i = 0; !bullet.tracking; i++) {
			bullet = game.bullets[i];
		}
		int x = bullet.x.value;
		// For 11 frames its x stays the same while it waits; on the next it moves right, toward x
		// 200, by less than one pixel (256).
		tick(game, 11);
		assertEquals(x, bullet.x.value);
		game.tick();
		assertTrue(bullet.x.value > x && bullet.x.value < x + 256);
		for (int i = 0; i < 40 && target.active; i++) {
			game.tick();
		}
		assertFalse(target.active);
		assertEquals(100, game.score);
		// A homing bullet that hits is freed and handed back to the player, which lets the next
		// one be fired.
		assertTrue(count(game, homing, -100) < 2);
		for (int i = 0; i < 25 && count(game, homing, -100) < 2; i++) {
			game.tick();
		}
		assertEquals(2, count(game, homing, -100));
	}

	@Test
	public void fireDropsABombThatDestroysTheEnemiesInItsArea() {
		int[] area = new int[4];
		int[] pixel = new int[1];
		int[] sheets = { 384, 352, 346 };
		for (int ship = 0; ship < 3; ship++) {
			GameCanvas game = fighting(ship);
			assertEquals(sheets[ship], Player2.effectImage.getWidth());
			int bombs = game.player.bombCount;
			Enemy enemy = game.enemies[1];
			// Far more hit points than shots can take here, and speed 0, so its end shows the
			// bomb's work.
			enemy.start(160, 200, 1 << 20, 0);
			press(game, Canvas.FIRE, 1);
			assertEquals(bombs - 1, game.player.bombCount);
			assertTrue(game.player.writeBombBounds(area));
			assertEquals(ship == 0 ? game.player.getX() : 120, area[0] + area[2] / 2);
			Image screen = Image.createImage(240, 320);
			game.paint(screen.getGraphics());
			// A pixel just inside the area's lower left corner; anything but black means the bomb
			// was drawn over the cleared screen.
			screen.getRGB(pixel, 0, 1, area[0] + 1, area[1] + area[3] - 2, 1, 1);
			assertNotEquals(0, pixel[0] & 0xFFFFFF);
			for (int i = 0; i < 40 && !game.player.stageData.bomb.done; i++) {
				game.tick();
			}
			assertFalse(enemy.active);
			assertEquals(100, game.score);
			// The bomb's last frame draws the effect alone, which leaves the whole screen to draw on.
			Graphics graphics = screen.getGraphics();
			game.player.render(graphics);
			assertEquals(320, graphics.getClipHeight());
			// The tick after the animation ends closes the bomb: no area, and the ship is ready
			// again.
			game.tick();
			assertFalse(game.player.writeBombBounds(area));
			assertTrue(game.player.isReady());
			game.player.bombCount = 0;
			press(game, Canvas.FIRE, 1);
			assertFalse(game.player.writeBombBounds(area));
		}
	}

	// ---- hits, lives, game over and the ranking

	@Test
	public void aHitCostsHealthAndAWeaponLevelAndTheShipBlinks() {
		GameCanvas game = fighting(0);
		game.player.upgrade((byte) 1);
		int health = game.player.health;
		Enemy enemy = onShip(game, game.enemies[1], 1 << 20);
		assertEquals(health - 1, game.player.health);
		assertFalse(enemy.active);
		assertEquals(0, game.player.levels[2]);
		assertTrue(game.player.blinkTimer > 0);
		// While the ship blinks isReady is false, and tick skips ship collisions, so this hit
		// costs no health.
		onShip(game, enemy, 1 << 20);
		assertEquals(health - 1, game.player.health);
	}

	@Test
	public void losingTheLastHealthCostsALifeAndClearsTheScreen() {
		GameCanvas game = fighting(0);
		game.player.health = 1;
		// With health 1 the hit costs a life: lives falls to 1, every enemy is cleared, and the
		// ship returns below the screen with health 3.
		onShip(game, game.enemies[1], 1);
		assertEquals(1, game.player.lives);
		assertNull(game.findLeadingEnemy());
		assertTrue(game.player.posY.toInt() > 320);
		assertEquals(3, game.player.health);
	}

	@Test
	public void gameOverCountsDownFadesAndEntersTheScoreInTheRanking() {
		GameCanvas game = fighting(0);
		game.score = 4321;
		game.player.lives = 0;
		game.player.health = 1;
		// With no lives left the hit starts game over, and that same tick counts 75 down to 74.
		onShip(game, game.enemies[1], 1);
		assertEquals(3, game.mode);
		// 73 more ticks leave the countdown at 1, still mode 3; the next reaches 0, enters the
		// score and sets mode 4.
		tick(game, 73);
		assertEquals(3, game.mode);
		game.tick();
		assertEquals(17, fade(game));
		assertEquals(0, game.mode);
		int[] scores = SaveManager.getInstance().data.scores;
		int place = 0;
		// The loop runs off the array and fails the test if 4321 was not entered.
		while (scores[place] != 4321) {
			place++;
		}
	}

	@Test
	public void theRankingKeepsTheBestScoresInOrderInTheRecordStore() throws Exception {
		ScoreList list = SaveManager.getInstance().data;
		// add(350) goes in at index 2 and pushes 300 and 200 down, dropping 100; add(50) is below
		// all five and changes nothing, though it still saves.
		list.scores = new int[] { 500, 400, 300, 200, 100 };
		list.add(350);
		list.add(50);
		int[] expected = { 500, 400, 350, 300, 200 };
		assertArrayEquals(expected, list.scores);
		RecordStore store = RecordStore.openRecordStore("DLG_CQ", false);
		byte[] record = store.getRecord(store.getNextRecordID() - 1);
		ScoreList saved = new ScoreList(null);
		ScoreList.read(saved, new DataInputStream(new ByteArrayInputStream(record)));
		assertArrayEquals(expected, saved.scores);
	}

	// ---- pickups and the end of an area

	@Test
	public void aWeaponPickupRaisesBothLevelsAndScoresPastTheTop() {
		GameCanvas game = fighting(0);
		Enemy pickup = onShip(game, game.pickups[0], 1);
		assertFalse(pickup.active);
		assertEquals(1, game.player.levels[2]);
		assertEquals(1, game.player.levels[3]);
		assertEquals(2, volley(game));
		onShip(game, pickup, 1);
		onShip(game, pickup, 1);
		assertEquals(2, game.player.levels[2]);
		// No enemy can be destroyed here, so all 1000 points come from the pickups.
		assertEquals(1000, game.score);
	}

	@Test
	public void aBombPickupAddsABombAndScoresPastTheCap() {
		GameCanvas game = fighting(0);
		int bombs = game.player.bombCount;
		onShip(game, game.pickups[0], 0);
		assertEquals(bombs + 1, game.player.bombCount);
		// header[37] is the bomb cap; a bomb pickup at the cap leaves the count as it is and
		// scores instead.
		game.player.bombCount = game.player.stageData.header[37];
		onShip(game, game.pickups[0], 0);
		assertEquals(game.player.stageData.header[37], game.player.bombCount);
		assertEquals(1000, game.score);
	}

	@Test
	public void aClearedAreaSendsTheShipUpAndTheNextBeginsWithItsWeapon() {
		GameCanvas game = fighting(0);
		game.player.upgrade((byte) 1);
		// With quiet's enemy gone, all the wave sent and the ship ready, tick launches the ship
		// upward.
		game.enemies[0].active = false;
		int y = game.player.posY.toInt();
		tick(game, 2);
		assertTrue(game.player.posY.toInt() < y);
		for (int i = 0; i < 100 && game.mode == 2; i++) {
			game.tick();
		}
		assertEquals(5, game.mode);
		assertEquals(17, fade(game));
		assertEquals(2, game.mode);
		assertTrue(game.player.posY.toInt() > 320);
		assertEquals(1, game.player.levels[2]);
		// startArea set sent back to 0, and 30 frames include a multiple of 25, when the next
		// enemy comes.
		tick(game, 30);
		assertNotNull(game.findLeadingEnemy());
	}
}
