/*
 * Declares an asynchronous loader of event races that reports only success or failure through a
 * callback.
 */
package tile.virtualrun.service;

public interface IEventRaceService {

	interface Callback {

		void onCallback(boolean success);
	}

	void loadEventRaces(Callback callback);

}
