/**
 * A 20x20 enemy centred on (x, y) that comes down the screen; pickups reuse it, hp holding the
 * upgrade code.
 */
public final class Enemy {
	boolean active;
	int x;
	int y;
	int hp;
	int speed;

	final void start(int x, int y, int hp, int speed) {
		this.x = x;
		this.y = y;
		this.hp = hp;
		this.speed = speed;
		this.active = true;
	}

	/**
	 * Moves down; below the screen it is gone.
	 */
	final void update() {
		this.y += this.speed;
		if (this.y > 330) {
			this.active = false;
		}
	}
}
