// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: no Facebook login ever completes (a login result comes back cancelled).
// The answer to a Graph API request; the stand-in sends none, so every answer is empty.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
