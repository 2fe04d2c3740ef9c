/**
 * The area: the bullet types the ships fire (StageData header[3] and header[5]) and the size of
 * its enemy wave.
 */
public final class Level {
	BulletType[] bulletTypes = {
			new BulletType(new short[] { 3, 10, 0, 0, 0, 0, 0, 0, 0, 0 }),
			new BulletType(new short[] { 6, 12, 0, 0, 0, 0, 0, 0, 0, 0 }),
			new BulletType(new short[] { 4, 8, 0, 0, 0, 0, 0, 0, 0, 0 }),
			new BulletType(new short[] { 6, 6, 0, 0, 0, 0, 0, 0, 0, 1 }) };
	int enemyCount = 12;
}
