/*
 * Callbacks that WebModule fires from onPostExecute after a placement list or the latest article
 * id is refreshed.
 */
package app.cycle2;

public interface SuggestionListener {
    void onPlacementUpdated(String placement);

    void onLatestRefreshed();
}
