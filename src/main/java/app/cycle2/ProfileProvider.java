/*
 * Gives callers the current UserProfile through one method.
 */
package app.cycle2;

import app.cycle.UserProfile;

public interface ProfileProvider {
    UserProfile getProfile();
}
