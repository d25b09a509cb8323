/*
 * Saves, loads and deletes values through StorageManager inside one fixed namespace. Helpers cover
 * the race currently being run, and the generic save and load accept any key in that same
 * namespace.
 */
package tile.virtualrun.service;

import pelvirel.app.storage.StorageManager;

import tile.virtualrun.pojo.Race;

public class VirtualEventStorage {

	private static final String SPACE = "virtual_event_space";
	private static final String KEY_RUNNING_RACE = "race.running";

	public static void saveRunningRace(Race race) {
		save(KEY_RUNNING_RACE, race);
	}

	public static Race loadRunningRace() {
		return load(KEY_RUNNING_RACE, Race.class);
	}

	public static void clearRunningRace() {
		StorageManager.delete(SPACE, KEY_RUNNING_RACE);
	}

	public static void save(String key, Object value) {
		StorageManager.save(SPACE, key, value);
	}

	public static <T> T load(String key, Class<T> clazz) {
		return StorageManager.load(SPACE, key, clazz);
	}
}
