/**
 * params[0] and params[1] are the bullet's width and height; params[9] != 0 marks a homing type.
 */
public final class BulletType {
	short[] params;

	BulletType(short[] params) {
		this.params = params;
	}
}
