// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: a login takes the device's own Facebook account (FacebookActivity).
// The answer to a Graph API request; the stand-in sends none, so it holds nothing (the callback gets the object).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
