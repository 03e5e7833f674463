package app.resources;

import app.data.model.Invitation;

import com.dorsanex.AppStrings;

/**
 * Status checks for invitations.
 */
public abstract class DayStateChecks {

  /**
   * True if the invitation is neither accepted, rejected nor revoked.
   */
  public static boolean isUnmarked(Invitation i) {
    // Each flag is read independently. An invitation with no flags set counts as unmarked.
    return !i.isAccepted() && !i.isRejected() && !i.isRevoked();
  }

  /**
   * True if the invitation is still open or has been accepted.
   */
  public static boolean isUnmarkedOrSpotted(Invitation i) {
    // && binds tighter than ||, so this reads as (unmarked) || accepted. The result is true when
    // rejected and revoked are both false. An invitation flagged accepted together with rejected
    // or revoked still returns true here.
    return !i.isAccepted() && !i.isRejected() && !i.isRevoked()
        || i.isAccepted();
  }

  /**
   * True if the invitation is neither rejected nor revoked.
   */
  public static boolean isNotFlagged(Invitation i) {
    // Unlike isUnmarkedOrSpotted, this ignores the accepted flag entirely.
    return !i.isRejected() && !i.isRevoked();
  }

  /**
   * Returns the string resource ID for the invitation's status.
   */
  private static int getStatusResId(Invitation i) {
    // The checks run in the order rejected, revoked, accepted, so when several flags are set the
    // earlier one decides the label.
    if (i.isRejected()) return AppStrings.invitation_rejected;
    if (i.isRevoked()) return AppStrings.invitation_revoked;
    if (i.isAccepted()) return AppStrings.invitation_accepted;
    // This 0 is reached only when no flag is set. getDescriptionResId calls this method only after
    // at least one flag is true.
    return 0;
  }

  public static int getDescriptionResId(Invitation i) {
    // The reviewed flag matters only when no status flag is set. Otherwise the status label wins,
    // whether or not the invitation has been reviewed.
    if (i.isReviewed()) {
      return i.isAccepted() || i.isRejected() || i.isRevoked()
          ? getStatusResId(i) : AppStrings.invitation_reviewed;
    } else {
      return i.isAccepted() || i.isRejected() || i.isRevoked()
          ? getStatusResId(i) : AppStrings.invitation_pending;
    }
  }

  /**
   * An own share that was rejected or revoked: its entry can be removed.
   */
  public static boolean canRemove(Invitation i) {
    return !isNotFlagged(i);
  }

  /**
   * An own share that is still in force can be revoked.
   */
  public static boolean canRevoke(Invitation i) {
    return isNotFlagged(i);
  }

  /**
   * A received share that is open or accepted can still be answered.
   */
  public static boolean canChangePermission(Invitation i) {
    return isUnmarkedOrSpotted(i);
  }
}
