/*
 * Runs one player ship. reset loads its stats from a StageData header, and update, called once per
 * frame, advances a state machine: 0 enters from below the screen, 1 fights, 2 runs a bomb, 3
 * leaves upward. moveFlags and fireRequested are set from outside; main shots, side shots and
 * tracking bullets fire automatically in updateAndFire. render draws the ship and the bomb, and in
 * state 2 a particle effect chosen by the selected ship. That effect uses static tables, the
 * effect image and spreadOffset, which every instance shares, so loadImage must run before a
 * state-2 render.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 {

	/**
	 * posX is the ship's horizontal center and posY its top edge, matching the HCENTER and TOP
	 * anchor used in render.
	 */
	Range posX = new Range((short) 0);
	Range posY = new Range((short) 0);
	private Range speed = new Range((short) 0);
	int health;
	byte bombCount;
	/**
	 * Spare lives: takeDamage resets the ship while this is at least 1 before its decrement, and
	 * ends the game at 0.
	 */
	byte lives;
	/**
	 * Only index 2 (main shot level), 3 (side shot level) and 4 (bomb-cap level) are read here;
	 * reset(true) zeroes all five.
	 */
	byte[] levels = new byte[5];

	/**
	 * Counts down once per update; while positive the ship blinks in render and canAct is false,
	 * so damage is ignored.
	 */
	int blinkTimer = -1;
	/**
	 * 0 entering, 1 fighting, 2 bomb active, 3 leaving; see update.
	 */
	private int state;

	StageData stageData;

	// keep player fighting status
	// ------------------------------------------------------------
	private short fireDelay;
	private short burstTimer;
	private short burstCount;
	private short burstShots;// shots of supporters for each burst
	private Vector2 sideDirection = new Vector2();
	/**
	 * Negative upward speed for the entry and exit moves; moveAndCheck lowers it by one every
	 * fifth frame, so the ship speeds up.
	 */
	private short verticalSpeed;
	/**
	 * Index 0 moves up, 1 down, 2 left, 3 right.
	 */
	boolean[] moveFlags = new boolean[4];
	/**
	 * Minimum x, minimum y, maximum x and maximum y for the ship, rebuilt by every reset.
	 */
	private Range[] bounds = new Range[4];

	// ------------------------------------------------------------
	// 玩家当前等级提供的参数
	private short attackPower = 0;
	private short shotSpeed = 0;
	private short rowOffsetIndex = 0;
	private short mainRows = 0;
	private short sideShots = 0;
	private short directionIndex = 0;
	private BulletType mainBulletType = null;
	private BulletType sideBulletType = null;
	// ------------------------------------------------------------
	// bullets used to make supporters pointing to a common target
	private Bullet[] bullets = new Bullet[10];
	/**
	 * Number of live tracking bullets in bullets; tracking fire runs only while it is below
	 * sideShots, and removeBullet lowers it.
	 */
	private short bulletCount = 0;
	short ammo = 0;
	// ------------------------------------------------------------
	private short respawnDelay = 0;
	/**
	 * Frames left during which downgrade is ignored; each downgrade sets it to 50 and
	 * updateAndFire counts it down.
	 */
	private short hitDelay = 0;
	boolean fireRequested = false;

	// --------------------------------------------------------------------------------------------------
	
	public final void clearMoveFlags() {
		this.moveFlags[0] = false;
		this.moveFlags[1] = false;
		this.moveFlags[2] = false;
		this.moveFlags[3] = false;
	}

	/**
	 * takeDamage acts only when this holds: blinking over, state 1 and health left. The ship
	 * therefore takes no damage while entering, during a bomb or while leaving.
	 */
	final boolean canAct() {
		if (this.blinkTimer <= 0 && this.state == 1 && this.health > 0) {
			return true;
		}
		return false;
	}

	final boolean isReady() {
		return this.canAct();
	}

	/**
	 * Fills rect with the hitbox x, y, width and height: header bytes 96 and 97 offset it from the
	 * ship position, and bytes 98 and 99 size it.
	 */
	final void writeBounds(int[] rect) {
		rect[0] = this.posX.toInt() + this.stageData.header[96];
		rect[1] = this.posY.toInt() + this.stageData.header[97];
		rect[2] = this.stageData.header[98];
		rect[3] = this.stageData.header[99];
	}

	/**
	 * Returns false outside state 2, so callers skip bomb collision then.
	 */
	final boolean writeBombBounds(int[] rect) {
		if (this.state == 2) {
			this.stageData.bomb.getBounds(rect, (byte) 0);
			return true;
		} else {
			spreadOffset = 0;
			return false;
		}
	}

	/**
	 * Maps attack power (header byte 2) 6, 7 and 8 to ids 1, 2 and 0; reset calls this, so any
	 * other value makes reset throw.
	 */
	public final int getPlayerId() {
		switch (attackPower) {
		case 6:
			return 1;

		case 7:
			return 2;

		case 8:
			return 0;

		default:
			throw new RuntimeException(
					"don't know player id according to attack power:"
							+ attackPower);
		}
	}

	final void downgrade() {
		if (hitDelay > 0)
			return;
		// Each accepted hit lowers the main and side shot levels by one, never below 0, and then
		// derives the shot parameters the same way reset does.
		for (int i = 2; i <= 3; i++) {
			levels[i]--;
			if (levels[i] < 0) {
				levels[i] = 0;
			}
		}
		// Level 2 gives rowOffsetIndex 48 + 32 = 80 and directionIndex 32: each level owns 16
		// header bytes and 16 shot directions.
		rowOffsetIndex = (short) (48 + (levels[2] << 4));
		mainRows = stageData.header[15 + levels[2]];
		directionIndex = (short) (levels[2] << 4);
		sideShots = stageData.header[26 + levels[3]];
		// Blocks further downgrades for the next 50 calls of updateAndFire.
		hitDelay = 50;
	}

	/**
	 * Code 0 adds a bomb and code 1 raises both shot levels; any other code does nothing.
	 */
	final void upgrade(byte code) {
		switch (code) {
		case 0:
			bombCount++;
			// Past the cap set by level 4 a bomb turns into 1000 points: with a cap of 3 and 3
			// bombs, the count reaches 4, 1000 is added and the count drops back to 3.
			if (bombCount > stageData.getBombCap(levels[4])) {
				GameCanvas.instance.score += 1000;
				bombCount = stageData.getBombCap(levels[4]);
			}
			break;

		case 1:
			levels[2]++;
			// Header byte 14 is the number of main levels; going past the top gives 1000 points
			// instead, so with 4 levels, level 3 goes to 4 and back to 3.
			if (levels[2] >= stageData.header[14]) {
				GameCanvas.instance.score += 1000;
				levels[2] = (byte) (stageData.header[14] - 1);
			}
			levels[3]++;
			// The side level stops at header byte 25 minus one, with no bonus.
			if (levels[3] >= stageData.header[25]) {
				levels[3] = (byte) (stageData.header[25] - 1);
			}
			rowOffsetIndex = (short) (48 + (levels[2] << 4));
			mainRows = stageData.header[15 + levels[2]];
			directionIndex = (short) (levels[2] << 4);
			sideShots = stageData.header[26 + levels[3]];
			break;
		}
	}

	final void removeBullet(Bullet bullet) {
		int i = 0;
		// Searches by identity; a bullet that is not in the table leaves bulletCount unchanged.
		for (; (i < this.bullets.length) && (this.bullets[i] != bullet); i++) {
			;
		}
		if (i < this.bullets.length) {
			this.bullets[i] = null;
			this.bulletCount--;
		}
	}

	final int getShotLimit() {
		return this.stageData.getMaxHealth();
	}

	final void takeDamage(short damage) {
		if (this.canAct()) {
			health -= damage;
			if (health <= 0) {
				GameCanvas.instance.clearEnemies();
				this.stageData.bomb.done = true;
				// Post-decrement: with 1 spare life the ship resets and lives becomes 0, and with
				// 0 the game ends.
				if (lives-- >= 1)
					reset(true);
				else {
					GameCanvas.instance.startGameOver();
				}
				return;
			}
			// A hit that leaves health gives 10 blink frames of immunity.
			blinkTimer = 10;
		}
	}

	/**
	 * Starts a stage with 2 spare lives; reset then sees lives at 2 and skips the respawn delay.
	 */
	final void attach(StageData stage) {
		stageData = stage;
		lives = 2;
		reset(true);
	}

	/**
	 * Sends the ship off the top: state 3 reuses the entry motion toward y -10 and ends any bomb.
	 */
	final void launch() {
		verticalSpeed = (short) (-(speed.toInt()));
		state = 3;
		respawnDelay = 0;
		stageData.bomb.done = true;
	}

	/**
	 * Stored as a byte, so getMaxHealth reads back unchanged only values from -128 to 127.
	 */
	final void setMaxHealth(int value) {
		stageData.header[0] = (byte) value;
	}

	// 玩家初始化/重置 (fullReset : 第一次进入区域，levels[]重新置零)
	final void reset(boolean fullReset) {
		// Ends any bomb and forgets the tracked bullets; this code does not remove the bullets
		// themselves.
		stageData.bomb.done = true;
		bulletCount = 0;
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = null;
		}

		health = stageData.getMaxHealth();
		bombCount = stageData.header[7];
		blinkTimer = 0;
		fireDelay = 0;// short
		burstTimer = 0;// short
		for (int i = 0; i < moveFlags.length; i++) {
			moveFlags[i] = false;
		}
		fireRequested = false;

		if (fullReset) {
			for (int i = 0; i < levels.length; i++) {
				levels[i] = 0;
			}
		}

		// The x limits keep the centered image on the 240-pixel screen: a ship 40 pixels wide may
		// move from 20 to 220.
		bounds[0] = new Range((short) (stageData.image.getWidth() / 2));
		bounds[1] = new Range((short) 0);
		bounds[2] = new Range((short) (240 - stageData.image.getWidth() / 2));
		bounds[3] = new Range((short) 230);

		// Header byte 1 adds 128 raw units per step to a base of 768.
		speed.value = 768 + 128 * stageData.header[1];
		verticalSpeed = (short) (-(speed.toInt()));
		attackPower = stageData.header[2];

		// Ships with id 1 or 2 may move 12 pixels lower.
		bounds[3].addInt((short) (getPlayerId() != 0 ? 12 : 0));

		// Level 1, for example, reads rows from header byte 16, offsets from byte 64 and
		// directions from index 16.
		rowOffsetIndex = (short) (48 + (levels[2] << 4));
		mainRows = stageData.header[15 + levels[2]];
		directionIndex = (short) (levels[2] << 4);
		sideShots = stageData.header[26 + levels[3]];
		mainBulletType = GameCanvas.instance.level.bulletTypes[stageData.header[3]];
		sideBulletType = GameCanvas.instance.level.bulletTypes[stageData.header[5]];
		shotSpeed = stageData.header[104];
		sideDirection.set(Vector2.DEFAULT);
		sideDirection.normalize();
		sideDirection.scale(stageData.header[47]);
		// Read unsigned, so header byte 44 gives 0 to 255.
		ammo = (short) (stageData.header[44] & 0xFF);
		posX.setInt((short) 120);
		// Starts below the 320-pixel screen; state 0 then flies the ship up to y 230.
		posY.setInt((short) 352);
		state = 0;
		blinkTimer = 80;

		// Only the first entry of a stage, with lives still at 2, starts at once; respawns wait 20
		// frames.
		if (lives == 2) {
			respawnDelay = 0;
		} else
			respawnDelay = 20;
	}

	/**
	 * state machine:
	 * 
	 * 0: go in 1: become fighting state
	 */
	public final void update() {

		if (blinkTimer > 0) {
			--blinkTimer;
		}
		// update move , fire, etc....
		switch (state) {
		case 0:// 0: go in
			// Entry ends once the ship's top reaches y 230; a bomb request made while entering is
			// dropped.
			if (moveAndCheck((short) -1, (short) 230)) {
				//戦闘場面 go!!!
				state = 1;
				fireRequested = false;
			}
			break;
		case 1:
			// 1: become fighting state
			updateAndFire();
			break;
		case 2:
			// 2: bomb animation playing

			if (stageData.bomb.done) {
				// On the frame the bomb ends, the ship returns to state 1 without moving or
				// firing.
				state = 1;
				return;
			} else {
				// With header byte 106 at 1 the bomb follows the ship.
				if (stageData.header[106] == 1) {
					stageData.bomb.x = (short) posX.toInt();
					stageData.bomb.y = (short) posY.toInt();
				}
				stageData.bomb.update();
				updateAndFire();
				break;
			}
		case 3:// move out
			// The result is ignored, so the ship keeps rising past y -10.
			moveAndCheck((short) -1, (short) -10);
			break;
		}
	}

	public final short getX() {
		return (short) posX.toInt();
	}

	public final short getCenterY() {
		return (short) (posY.toInt() + stageData.image.getHeight() / 2);
	}

	public final void render(Graphics graphics) {
		// While blinking the ship shows only on even frames.
		if (blinkTimer <= 0 || blinkTimer > 0 && GameCanvas.instance.frameTick % 2 == 0)
			graphics.drawImage(stageData.image, posX.toInt(), posY.toInt(), Graphics.HCENTER | Graphics.TOP);

		if (state == 2) {
			switch (GameCanvas.chosenShip) {

			// 0:moguyun 1:shanlei 2:feifeiji
			case 0:// moguyun
				for (int i = 0; i < particleAnimA.length / 3; i++) { // Chia 3 để nhóm các giá trị thành bộ ba (frameIndex, x, y)

					// A counter of 0 places the particle at a random screen spot before it
					// animates.
					if (particleAnimA[i * 3] == 0) {
						particleAnimA[i * 3 + 1] = Math.abs(GameCanvas.random.nextInt(240));
						particleAnimA[i * 3 + 2] = Math.abs(GameCanvas.random.nextInt(320));
					}
					particleAnimA[i * 3]++;
					int x = particleAnimA[i * 3 + 1];
					int y = particleAnimA[i * 3 + 2];
					int frameIndex = particleAnimA[i * 3];
					// The clip has the cell's size, with its bottom center at (x, y); each cell
					// row holds sheet x, y, width and height.
					graphics.setClip(
							x - moguyunCells[moguyunFrames[frameIndex >= moguyunFrames.length ? frameIndex % moguyunFrames.length : frameIndex]][2] / 2,
							y - moguyunCells[moguyunFrames[frameIndex >= moguyunFrames.length ? frameIndex % moguyunFrames.length : frameIndex]][3],
							moguyunCells[moguyunFrames[frameIndex >= moguyunFrames.length ? frameIndex % moguyunFrames.length : frameIndex]][2],
							moguyunCells[moguyunFrames[frameIndex >= moguyunFrames.length ? frameIndex % moguyunFrames.length : frameIndex]][3]);
					// The whole sheet is drawn from its bottom-left corner and shifted so the
					// chosen cell fills the clip: the cell's top lands at y minus its height and
					// its left at x minus half its width.
					graphics.drawImage(effectImage,
							x - moguyunCells[moguyunFrames[frameIndex >= moguyunFrames.length ? frameIndex % moguyunFrames.length : frameIndex]][2] / 2
									- moguyunCells[moguyunFrames[frameIndex >= moguyunFrames.length ? frameIndex % moguyunFrames.length : frameIndex]][0],
							y - moguyunCells[moguyunFrames[frameIndex >= moguyunFrames.length ? frameIndex % moguyunFrames.length : frameIndex]][1] + (imageHeight
									- moguyunCells[moguyunFrames[frameIndex >= moguyunFrames.length ? frameIndex % moguyunFrames.length : frameIndex]][3]),
							Graphics.BOTTOM | Graphics.LEFT);
					// During drawing the counter runs from 1 to 20 and drops to 0 after 20, so
					// each particle lives 20 frames and shows cells 0 to 6 at three counts per
					// cell. The staggered start values keep the particles out of step.
					particleAnimA[i * 3] = particleAnimA[i * 3] % 20;
				}
				graphics.setClip(0, 0, 240, 320);
				break;
			case 1:
				for (int i = 0; i < particleAnimA.length / 3; i++) { // Chia 3 để nhóm các giá trị thành bộ ba (frameIndex, x, y)

					if (particleAnimA[i * 3] == 0) {
						particleAnimA[i * 3 + 1] = Math.abs(GameCanvas.random.nextInt(240));
						particleAnimA[i * 3 + 2] = Math.abs(GameCanvas.random.nextInt(320));
					}
					particleAnimA[i * 3]++;
					int x = particleAnimA[i * 3 + 1];
					int y = particleAnimA[i * 3 + 2];
					int frameIndex = particleAnimA[i * 3];
					System.out.println("aa = " + frameIndex);
					graphics.setClip(
							x - shanleiCells[shanleiFrames[frameIndex >= shanleiFrames.length ? frameIndex % shanleiFrames.length : frameIndex]][2] / 2,
							y - shanleiCells[shanleiFrames[frameIndex >= shanleiFrames.length ? frameIndex % shanleiFrames.length : frameIndex]][3],
							shanleiCells[shanleiFrames[frameIndex >= shanleiFrames.length ? frameIndex % shanleiFrames.length : frameIndex]][2],
							shanleiCells[shanleiFrames[frameIndex >= shanleiFrames.length ? frameIndex % shanleiFrames.length : frameIndex]][3]);
					graphics.drawImage(effectImage,
							x - shanleiCells[shanleiFrames[frameIndex >= shanleiFrames.length ? frameIndex % shanleiFrames.length : frameIndex]][2] / 2 - shanleiCells[shanleiFrames[frameIndex >= shanleiFrames.length ? frameIndex % shanleiFrames.length : frameIndex]][0],
							y - shanleiCells[shanleiFrames[frameIndex >= shanleiFrames.length ? frameIndex % shanleiFrames.length : frameIndex]][1] + (imageHeight - shanleiCells[shanleiFrames[frameIndex >= shanleiFrames.length ? frameIndex % shanleiFrames.length : frameIndex]][3]),
							Graphics.BOTTOM | Graphics.LEFT);
					// Same scheme as above with shanleiCells, wrapping at 17.
					particleAnimA[i * 3] = particleAnimA[i * 3] % 17;
				}
				graphics.setClip(0, 0, 240, 320);
				break;
			case 2:
				
				// All four particles rise 10 pixels per render from their start below the screen
				// until the offset reaches 420, then snap back.
				if (spreadOffset < 420) {
					spreadOffset += 10; // Tăng độ dịch lên của particle
				}else {
					spreadOffset = 0;
				}
				// Vẽ các particle tỏa ra
				for (int i = 0; i < particleAnimB.length / 3; i++) {
					particleAnimB[i * 3] += 1; // Tăng frame
					int x = particleAnimB[i * 3 + 1];
					int y = particleAnimB[i * 3 + 2] - spreadOffset;
					int frameIndex = particleAnimB[i * 3];
					graphics.setClip(
							x - feifeijiCells[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex]][2] / 2,
							y - feifeijiCells[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex]][3],
							feifeijiCells[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex]][2],
							feifeijiCells[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex]][3]);

					// offsetTable shifts each cell sideways; cell 1 (counters 4 to 6) moves 11
					// pixels right.
					graphics.drawImage(effectImage,
							x - feifeijiCells[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex]][2] / 2
									- feifeijiCells[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex]][0]
									+ offsetTable[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex] % 4],
							y - feifeijiCells[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex]][1]
									+ (imageHeight - feifeijiCells[feifeijiFrames[frameIndex >= feifeijiFrames.length ? frameIndex % feifeijiFrames.length : frameIndex]][3]),
							Graphics.BOTTOM | Graphics.LEFT);
					

					// Counters 1 to 11 map to cells 0 to 3; unlike the other two effects, these
					// particles keep their positions.
					particleAnimB[i * 3] = particleAnimB[i * 3] % 11; // Lặp lại animation
				}
				graphics.setClip(0, 0, 240, 320);
				break;
			default:
				break;
			}

		}
		if (!stageData.bomb.done) {
			stageData.bomb.draw(graphics);
		}

	}

	/**
	 * Called from update in states 1 and 2: it moves the ship by moveFlags, clamps it to bounds,
	 * turns a bomb request into a bomb, then runs main and side fire.
	 */
	private void updateAndFire() {
		int offsetX, offsetY, i;

		if (health > 0) {
			if (this.moveFlags[0]) {
				posY.sub(speed);
			}
			if (this.moveFlags[1]) {
				posY.add(speed);
			}
			if (this.moveFlags[2]) {
				posX.sub(speed);
			}
			if (this.moveFlags[3]) {
				posX.add(speed);
			}

			// bounds[0] and bounds[2] are passed as the x limits, bounds[1] and bounds[3] as the y
			// limits.
			GameCanvas.clampRange(this.bounds[0], this.posX, this.bounds[2]);
			GameCanvas.clampRange(this.bounds[1], this.posY, this.bounds[3]);

			if (this.fireRequested) {
				// A bomb needs state 1, a bomb in stock, no bomb already running and health left.
				if (this.state == 1 && this.bombCount > 0
						&& this.stageData.bomb.done && this.health > 0) {
					stageData.bomb.start((byte) 0);
					if (stageData.header[106] == 1) {
						stageData.bomb.x = (short) this.posX.toInt();
						stageData.bomb.y = (short) this.posY.toInt();
					} else {
						stageData.bomb.x = 120;
						// Otherwise the bomb sits at x 120, with y twice the unsigned header byte
						// 108.
						stageData.bomb.y = (short) ((stageData.header[108] & 0xFF) << 1);
					}
					bombCount--;
					state = 2;
				}

				if (this.bombCount < 0) {
					this.bombCount = 0;
				}
				// The request is cleared even when refused, so it is not queued.
				this.fireRequested = false;
			}

			// tu dong ban
			if (this.state == 1 || this.state == 2
					&& this.stageData.header[107] == 1) {

				// fire		
				if (--this.fireDelay <= 0) {
					// Because && binds tighter than ||, firing happens in state 1, or in state 2
					// only when header byte 107 is 1. Main fire runs when fireDelay counts down to
					// 0 and reloads from header byte 4.
					for (i = 0; i < this.mainRows; i++) {
						// Row i takes directions directionIndex + 2i and + 2i + 1 as x and y, and
						// header bytes rowOffsetIndex + 2i and + 1 as its offset; at level 1, row
						// 2 uses directions 20 and 21 and header bytes 68 and 69.
						Range dirX = this.stageData.shotDirections[this.directionIndex + (i << 1)];
						Range dirY = this.stageData.shotDirections[this.directionIndex
								+ (i << 1) + 1];

						offsetX = this.stageData.header[this.rowOffsetIndex
								+ (i << 1)];
						offsetY = this.stageData.header[this.rowOffsetIndex
								+ (i << 1) + 1];

						// auto fire ---------------
						GameCanvas.instance
								.obtainPlayerBullet(this.mainBulletType, (short) (this.posX.toInt() + offsetX), (short) (this.posY.toInt() + offsetY), this.attackPower, dirX,
										dirY);
					}
					fireDelay = stageData.header[4];
				}
				// side fire --------------------
				Bullet bullet;
				// burstTimer cycles with a period of the unsigned header byte 101; on the frame it
				// equals that value, burstCount reloads from header byte 6 and burstShots clears.
				if (this.burstTimer-- == (this.stageData.header[101] & 0xFF)) {
					this.burstCount = this.stageData.header[6];
					this.burstShots = 0;
				} else {
					if (this.burstTimer < 0) {
						this.burstTimer = (short) (this.stageData.header[101] & 0xFF);
					}
					// True only on the first frame after burstCount reloads, and only until
					// sideShots are used.
					if ((this.burstCount-- == this.stageData.header[6])
							&& (this.burstShots < this.sideShots)) {
						// When param 9 of the side bullet type is 0, a mirrored pair fires at plus
						// and minus header byte 102, and each pair counts as one volley.
						if (this.sideBulletType.params[9] == 0) {
							GameCanvas.instance
									.obtainPlayerBullet(this.sideBulletType, (short) (this.posX.toInt() - this.stageData.header[102]), (short) (this.posY.toInt() + this.stageData.header[103]), this.shotSpeed, this.sideDirection.x, this.sideDirection.y);
							GameCanvas.instance
									.obtainPlayerBullet(this.sideBulletType, (short) (this.posX.toInt() + this.stageData.header[102]), (short) (this.posY.toInt() + this.stageData.header[103]), this.shotSpeed, this.sideDirection.x, this.sideDirection.y);
							this.burstShots++;
						} else if (this.bulletCount < this.sideShots) {
							// Tracking mode fills free tracking slots up to sideShots, one spacing
							// of header byte 105 apart.
							short slot = this.bulletCount;
							short middle = (short) (this.sideShots >> 1);
							Enemy enemy;
							// With sideShots 4 and one bullet alive, slot runs 1 to 3 and the slots
							// sit -1, 0 and +1 spacings from center.
							while ((slot < this.sideShots)
									&& ((enemy = GameCanvas.instance.findLeadingEnemy()) != null)
									&& ((enemy.active))) {

								bullet = GameCanvas.instance
										.obtainPlayerBullet(this.sideBulletType, (short) (this.posX.toInt() + this.stageData.header[102] + (slot - middle) * this.stageData.header[105]), (short) (this.posY.toInt() + this.stageData.header[103]), this.shotSpeed, this.sideDirection.x, this.sideDirection.y);
								// Tracking bullets start at rest, with waitFrames 12 and
								// trackFrames 20.
								bullet.tracking = true;
								bullet.speed.value = 0;
								bullet.velocity.set((short) 0, (short) 0);
								bullet.waitFrames = 12;
								bullet.trackFrames = 20;

								// Takes the first free slot in the table; removeBullet clears it
								// again.
								i = 0;
								for (; i < this.bullets.length; i++) {
									if (this.bullets[i] == null) {
										this.bullets[i] = bullet;
										break;
									}
								}
								this.bulletCount++;
								slot++;
							}
							// Adding sideShots uses up the whole burst, so tracking mode fires
							// once per burst cycle.
							this.burstShots += this.sideShots;
						}
					} else if (this.burstCount < 0) {
						this.burstCount = this.stageData.header[6];
					}
				}
			}
		}

		// Runs every call, even with no health, so downgrade becomes usable again.
		if (this.hitDelay > 0) {
			this.hitDelay -= 1;
		}
	}

	/**
	 * respawnDelay holds the ship still first; after that it rises by verticalSpeed each call. It
	 * returns true once the top edge is at or above limitY, but the ship keeps moving either way.
	 */
	private boolean moveAndCheck(short direction, short limitY) {
		if (this.respawnDelay <= 0) {
			if (GameCanvas.instance.frameTick % 5 == 0) {
				verticalSpeed--;
			}
			posY.addInt(verticalSpeed);
		} else {
			this.respawnDelay -= 1;
		}
		if (posY.toInt() <= limitY) {
			return true;
		} else {
			return false;
		}
	}

	final int getMaxShots() {
		return stageData.getMaxHealth();
	}

	final int getBombCap() {
		return stageData.getBombCap(levels[4]);
	}

	// 帧索引映射到 moguyunCells 中的索引
	private static int[] moguyunFrames = new int[] {

			0, 0, 0,
			1, 1, 1,
			2, 2, 2,
			3, 3, 3,
			4, 4, 4,
			5, 5, 5,
			6, 6, 6,
			7, 7, 7 };
	/**
	 * Height of the effect sheet; loadImage sets it and render uses it to line up cells.
	 */
	private static int imageHeight = 0;
	private static int[][] moguyunCells = {
			// x, y, width, height
			{ 15, 50, 65, 44 }, // Frame 0
			{ 95, 19, 93, 76 }, // Frame 1
			{ 190, 11, 95, 84 }, // Frame 2
			{ 285, 7, 95, 88 }, // Frame 3
			{ 16, 97, 64, 92 }, // Frame 4
			{ 118, 98, 50, 92 }, // Frame 5

			{ 213, 98, 45, 91 }, // Frame 6
			{ 314, 98, 37, 91 }, // Frame 7
	};
	/**
	 * Rows use the same x, y, width, height layout as moguyunCells.
	 */
	private static int[][] shanleiCells = {

			{ 33, 29, 58, 41 },

			{ 133, 19, 82, 63 },

			{ 236, 3, 110, 90 },

			{ 0, 98, 118, 94 },

			{ 123, 96, 113, 96 },

			{ 239, 108, 113, 80 }

	};
	private static int[] shanleiFrames = {
			// 帧索引映射到 shanleiCells 中的索引
			0, 0, 0, // Frame 1-3: 第一行动画
			1, 1, 1, // Frame 4-6: 第二行动画
			2, 2, 2, // Frame 7-9: 第三行动画
			3, 3, 3, // Frame 10-12: 第四行动画
			4, 4, 4, // Frame 13-15: 第五行动画
			5, 5, 5, // Frame 16-18: 第六行动画
	};

	/**
	 * Four cells in one strip, with the same layout.
	 */
	private static int[][] feifeijiCells = {
			{ 0, 0, 70, 153 },
			{ 93, 0, 83, 153 },
			{ 178, 0, 70, 153 },
			{ 271, 0, 75, 153 }, };
	// 帧索引映射到 feifeijiCells 中的索引
	private static int[] feifeijiFrames = {

			0, 0, 0, // Frame 1-3: 第一行动画
			1, 1, 1, // Frame 4-6: 第二行动画
			2, 2, 2, // Frame 7-9: 第三行动画
			3, 3, 3, // Frame 10-12: 第四行动画

	};
	/**
	 * Extra x shift for each feifeiji cell index.
	 */
	private static int[] offsetTable = {

			0, 11, 2, 9 };

	/**
	 * Picks the effect sheet by chosenShip; it loads only while effectImage is still null, and a
	 * failure is only printed.
	 */
	public static void loadImage() {
		try {

			switch (GameCanvas.chosenShip) {
			// 0:moguyun 1:shanlei 2:feifeiji
			case 0:// moguyun

				if (effectImage == null) {
					effectImage = Image.createImage("/Animation/moguyun.png");
				}

				break;
			case 1:

				if (effectImage == null) {
					effectImage = Image.createImage("/Animation/shanlei.png");
				}

				break;
			case 2:

				if (effectImage == null) {
					effectImage = Image.createImage("/Animation/feifeiji.png");
				}

				break;
			}
			imageHeight = effectImage.getHeight();

		} catch (Exception e) {
			System.out.println("Lỗi tải hình ảnh ");
		}
	}
	/**
	 * Loaded once, for the ship chosen first; render draws it in state 2.
	 */
	public static Image effectImage = null;

	// bộ ba (frameIndex, x, y)
	private static int[] particleAnimA = new int[] {
			0, 0, 0,
			1, 0, 0,
			2, 0, 0,
			3, 0, 0,
			4, 0, 0,
			5, 0, 0,
			8, 0, 0,
			9, 0, 0 };

	// bộ ba (frameIndex, x, y)
	private static int[] particleAnimB = new int[] {
			0, 40, 400,
			0, 150, 400,
			0, 90, 430,
			0, 200, 430 };

	/**
	 * Shared by all players and reset by writeBombBounds outside state 2.
	 */
	private static int spreadOffset = 0;
}
