/**
 * A player bullet from GameCanvas's pool, centred on (x, y).
 */
public final class Bullet {
	BulletType type;
	Range x = new Range();
	Range y = new Range();
	Range speed = new Range();
	Vector2 velocity = new Vector2();
	boolean active;
	boolean tracking;
	int waitFrames;
	int trackFrames;

	/**
	 * A homing bullet hangs for waitFrames, then for trackFrames turns toward the leading enemy
	 * (straight up when there is none) and speeds up, then flies on. Off the screen it is freed.
	 */
	final void update() {
		if (this.tracking) {
			if (this.waitFrames > 0) {
				this.waitFrames--;
			} else if (this.trackFrames > 0) {
				this.trackFrames--;
				Enemy target = GameCanvas.instance.findLeadingEnemy();
				if (target == null) {
					this.velocity.set(Vector2.DEFAULT);
				} else {
					this.velocity.set((short) (target.x - this.x.toInt()), (short) (target.y - this.y.toInt()));
					this.velocity.normalize();
				}
				this.speed.addInt((short) 1);
				this.velocity.scale(this.speed.toInt());
			}
		}
		this.x.add(this.velocity.x);
		this.y.add(this.velocity.y);
		// Bullets are at most 12 pixels across, so 8 pixels past an edge they are out of sight.
		if (this.x.toInt() < -8 || this.x.toInt() > 248 || this.y.toInt() < -8 || this.y.toInt() > 328) {
			free();
		}
	}

	/**
	 * A homing bullet is handed back to the player, who may then fire the next.
	 */
	final void free() {
		this.active = false;
		if (this.tracking) {
			GameCanvas.instance.player.removeBullet(this);
		}
	}

	final void writeBounds(int[] rect) {
		rect[0] = this.x.toInt() - this.type.params[0] / 2;
		rect[1] = this.y.toInt() - this.type.params[1] / 2;
		rect[2] = this.type.params[0];
		rect[3] = this.type.params[1];
	}
}
