/*
 * Keeps the score list in a device record store. getInstance creates the single instance, opens
 * the store once and loads it, and save overwrites that record with the serialized list. If
 * opening fails the store stays null, save does nothing, and the next getInstance tries again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {

	// ランキング　保存スコア管理、ロード、セーブ
	private static SaveManager instance = null;
	private static RecordStore store = null;
	private int recordId;// レコードID
	ScoreList data = new ScoreList(this);

	private SaveManager() {
	}

	public static SaveManager getInstance() {
		if (instance == null)
			instance = new SaveManager();

		if (store == null)
			try {
				// Created on first use, so a fresh device gets an empty store that load then
				// fills.
				store = RecordStore.openRecordStore("DLG_CQ", true);

				instance.load();
			} catch (Exception e) {
			}
		return instance;
	}

	// 保存
	public final void save() {
		if (store != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			ScoreList.write(data, dos);
			byte[] record = bao.toByteArray();
			try {
				store.setRecord(recordId, record, 0, record.length);
			} catch (RecordStoreException e) {
				System.out.println("save failed.");
			}
		}
	}

	// ロード
	private int load() {
		if (store != null) {
			try {
				// An empty store gets the current list, not yet loaded, as its first record, and
				// save reuses that record's id.
				if (store.getNumRecords() == 0) {
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(bao);
					ScoreList.write(data, dos);
					byte[] record = bao.toByteArray();

					recordId = store.addRecord(record, 0,
							record.length);
					return 0;
				}

				// The last added record counts as the save: its id is the next record id minus
				// one.
				recordId = store.getNextRecordID();

				if (recordId > 0) {
					--recordId;
					byte[] record = store.getRecord(recordId);
					if (record == null) {
						return 0;
					}
					ByteArrayInputStream bai = new ByteArrayInputStream(
							record);
					DataInputStream dis = new DataInputStream(bai);
					ScoreList.read(data, dis);
					return 1;
				}
				return 0;
			} catch (Exception e) {
				System.out.println("load failed.");
			}
		}
		return 0;
	}
}
