import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen canvas and its loop of 25 frames a second: the title with the ranking,
 * loading, the areas, game over and the fades between them.
 */
public final class GameCanvas extends Canvas implements Runnable {
	static GameCanvas instance;
	/**
	 * The chosen ship, 0 to 2.
	 */
	static int chosenShip;
	static Random random = new Random();

	int score;
	int frameTick;
	Level level;
	Player2 player = new Player2();
	/**
	 * 0 title, 1 loading, 2 fighting, 3 game over countdown, 4 fading to the title, 5 fading to
	 * the next area.
	 */
	int mode;
	int countdown;
	/**
	 * Enemies of the area's wave sent in so far, and enemies destroyed in this game.
	 */
	int sent;
	int destroyed;
	Bullet[] bullets = new Bullet[128];
	Enemy[] enemies = pool(10);
	Enemy[] pickups = pool(4);
	private int[] bombArea = new int[4];
	private int[] ship = new int[4];
	private int[] box = new int[4];

	GameCanvas() {
		instance = this;
		setFullScreenMode(true);
		for (int i = 0; i < this.bullets.length; i++) {
			this.bullets[i] = new Bullet();
		}
	}

	private static Enemy[] pool(int size) {
		Enemy[] pool = new Enemy[size];
		for (int i = 0; i < size; i++) {
			pool[i] = new Enemy();
		}
		return pool;
	}

	private static Enemy inactive(Enemy[] pool) {
		for (int i = 0; i < pool.length; i++) {
			if (!pool[i].active) {
				return pool[i];
			}
		}
		return null;
	}

	private static boolean touches(int[] rect, Enemy enemy) {
		return rect[0] < enemy.x + 10 && enemy.x - 10 < rect[0] + rect[2] && rect[1] < enemy.y + 10
				&& enemy.y - 10 < rect[1] + rect[3];
	}

	static void clampRange(Range min, Range value, Range max) {
		if (value.value < min.value) {
			value.value = min.value;
		} else if (value.value > max.value) {
			value.value = max.value;
		}
	}

	Image loadImage(String path) throws IOException {
		return Image.createImage(path);
	}

	/**
	 * A free bullet of the pool (the first one when none is free), flying direction x speed.
	 */
	Bullet obtainPlayerBullet(BulletType type, short x, short y, short speed, Range dirX, Range dirY) {
		Bullet bullet = this.bullets[0];
		for (int i = 0; i < this.bullets.length; i++) {
			if (!this.bullets[i].active) {
				bullet = this.bullets[i];
				break;
			}
		}
		bullet.type = type;
		bullet.active = true;
		bullet.tracking = false;
		bullet.x.setInt(x);
		bullet.y.setInt(y);
		bullet.speed.setInt(speed);
		bullet.velocity.x.value = dirX.value;
		bullet.velocity.y.value = dirY.value;
		bullet.velocity.scale(speed);
		return bullet;
	}

	/**
	 * The active enemy lowest on the screen, or null.
	 */
	Enemy findLeadingEnemy() {
		Enemy leading = null;
		for (int i = 0; i < this.enemies.length; i++) {
			if (this.enemies[i].active && (leading == null || this.enemies[i].y > leading.y)) {
				leading = this.enemies[i];
			}
		}
		return leading;
	}

	/**
	 * The ship's death blast: every enemy on the screen is gone.
	 */
	void clearEnemies() {
		for (int i = 0; i < this.enemies.length; i++) {
			this.enemies[i].active = false;
		}
	}

	/**
	 * The last life is lost: GAME OVER for 3 seconds.
	 */
	void startGameOver() {
		this.countdown = 75;
		this.mode = 3;
	}

	private void startArea() {
		this.sent = 0;
		clearEnemies();
		for (int i = 0; i < this.bullets.length; i++) {
			this.bullets[i].active = false;
		}
		for (int i = 0; i < this.pickups.length; i++) {
			this.pickups[i].active = false;
		}
	}

	/**
	 * Scores 100; every fifth enemy leaves a pickup, weapon (code 1) and bomb (code 0) in turn.
	 */
	private void destroy(Enemy enemy) {
		enemy.active = false;
		this.score += 100;
		if (++this.destroyed % 5 == 0) {
			Enemy pickup = inactive(this.pickups);
			if (pickup != null) {
				pickup.start(enemy.x, enemy.y, this.destroyed / 5 % 2, 1);
			}
		}
	}

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			long wait = 40 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One frame: a loading step, or the ship, the wave, the bullets and the pickups move and meet.
	 */
	final void tick() {
		if (this.mode == 1 && Loader.step(6)) {
			this.score = 0;
			this.destroyed = 0;
			startArea();
			this.mode = 2;
		}
		if (this.mode != 2 && this.mode != 3) {
			return;
		}
		this.frameTick++;
		this.player.update();
		if (this.sent < this.level.enemyCount && this.frameTick % 25 == 0) {
			Enemy enemy = inactive(this.enemies);
			if (enemy != null) {
				enemy.start(20 + random.nextInt(200), -10, 3, 2);
				this.sent++;
			}
		}
		boolean bomb = this.player.writeBombBounds(this.bombArea);
		this.player.writeBounds(this.ship);
		for (int i = 0; i < this.enemies.length; i++) {
			Enemy enemy = this.enemies[i];
			if (enemy.active) {
				enemy.update();
				if (bomb && touches(this.bombArea, enemy)) {
					destroy(enemy);
				} else if (this.player.isReady() && touches(this.ship, enemy)) {
					this.player.takeDamage((short) 1);
					this.player.downgrade();
					enemy.active = false;
				}
			}
		}
		for (int i = 0; i < this.bullets.length; i++) {
			Bullet bullet = this.bullets[i];
			if (bullet.active) {
				bullet.update();
				bullet.writeBounds(this.box);
				for (int j = 0; bullet.active && j < this.enemies.length; j++) {
					Enemy enemy = this.enemies[j];
					if (enemy.active && touches(this.box, enemy)) {
						bullet.free();
						if (--enemy.hp <= 0) {
							destroy(enemy);
						}
					}
				}
			}
		}
		for (int i = 0; i < this.pickups.length; i++) {
			Enemy pickup = this.pickups[i];
			if (pickup.active) {
				pickup.update();
				if (this.player.isReady() && touches(this.ship, pickup)) {
					this.player.upgrade((byte) pickup.hp);
					pickup.active = false;
				}
			}
		}
		if (this.mode == 3 && --this.countdown == 0) {
			SaveManager.getInstance().data.add(this.score);
			this.mode = 4;
		}
		// The wave is over: the ship leaves, and once it is off the top the screen fades.
		if (this.mode == 2 && this.sent == this.level.enemyCount && findLeadingEnemy() == null
				&& this.player.isReady()) {
			this.player.launch();
		}
		if (this.player.posY.toInt() + this.player.stageData.image.getHeight() < 0) {
			this.mode = 5;
		}
	}

	protected void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(0xFFFFFF);
		if (this.mode < 2) {
			int[] scores = SaveManager.getInstance().data.scores;
			graphics.drawString("RANKING", 120, 60, Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < scores.length; i++) {
				graphics.drawString((i + 1) + ". " + scores[i], 120, 90 + i * 20, Graphics.TOP | Graphics.HCENTER);
			}
			graphics.drawString(this.mode == 0 ? "1, 2, 3: choose ship" : "LOADING", 120, 240,
					Graphics.TOP | Graphics.HCENTER);
			return;
		}
		graphics.setColor(0xFFFF00);
		for (int i = 0; i < this.bullets.length; i++) {
			if (this.bullets[i].active) {
				this.bullets[i].writeBounds(this.box);
				graphics.fillRect(this.box[0], this.box[1], this.box[2], this.box[3]);
			}
		}
		for (int i = 0; i < this.enemies.length; i++) {
			Enemy enemy = this.enemies[i];
			if (enemy.active) {
				graphics.setColor(0xFF4040);
				graphics.fillRect(enemy.x - 10, enemy.y - 10, 20, 20);
			}
		}
		for (int i = 0; i < this.pickups.length; i++) {
			Enemy pickup = this.pickups[i];
			if (pickup.active) {
				graphics.setColor(0x40FF40);
				graphics.fillRect(pickup.x - 10, pickup.y - 10, 20, 20);
				graphics.setColor(0);
				graphics.drawString(pickup.hp == 1 ? "W" : "B", pickup.x, pickup.y - 8, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (this.mode == 2) {
			this.player.render(graphics);
		}
		graphics.setColor(0xFFFFFF);
		graphics.drawString("SCORE " + this.score + " LIVES " + Math.max(0, this.player.lives) + " BOMBS "
				+ this.player.bombCount + " HP " + this.player.health, 2, 2, Graphics.TOP | Graphics.LEFT);
		if (this.mode == 3) {
			graphics.drawString("GAME OVER " + (this.countdown / 25 + 1), 120, 150, Graphics.TOP | Graphics.HCENTER);
		}
		if (this.mode > 3 && FadeTransition.updateFade(graphics, true, 0)) {
			if (this.mode == 4) {
				this.mode = 0;
			} else {
				this.player.reset(false);
				startArea();
				this.mode = 2;
			}
		}
	}

	protected void keyPressed(int keyCode) {
		if (this.mode == 0 && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM3) {
			chosenShip = keyCode - KEY_NUM1;
			this.mode = 1;
		} else {
			setKey(keyCode, true);
		}
	}

	protected void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	protected void hideNotify() {
		this.player.clearMoveFlags();
	}

	private static final int[] ACTIONS = { UP, DOWN, LEFT, RIGHT, FIRE };
	private static final int[] NUMBERS = { KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6, KEY_NUM5 };

	/**
	 * Arrows or 2 8 4 6 move the ship while held (Player2.moveFlags order); FIRE or 5 asks for a
	 * bomb.
	 */
	private void setKey(int keyCode, boolean held) {
		int action = getGameAction(keyCode);
		for (int i = 0; i < 4; i++) {
			if (keyCode == NUMBERS[i] || action == ACTIONS[i]) {
				this.player.moveFlags[i] = held;
			}
		}
		if (keyCode == NUMBERS[4] || action == ACTIONS[4]) {
			this.player.fireRequested |= held;
		}
	}
}
