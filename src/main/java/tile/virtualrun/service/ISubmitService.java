/*
 * Declares an asynchronous submitter that sends a batch of race results for one event id and
 * reports back either a success flag or an error message.
 */
package tile.virtualrun.service;

import java.util.List;

public interface ISubmitService {

	interface Callback {

		void onCallback(boolean success);

		void onCallbackError(String error);
	}

	void submitResults(long eventID, List<RaceResults> resultses, Callback callback);

}
