/*
 * Asked by LogSender to show an interstitial, given the server's warning delay, or 0 after an
 * error.
 */
package app.netlog;

public interface InterstitialListener {

	void onShowInterstitial(int warningDelay);

}
