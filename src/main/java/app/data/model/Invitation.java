/*
 * Models one invitation as an email, a title, an optional document key and four status flags. The
 * constructor reads them from JSON, and setters can change them afterwards. Only email is
 * required; the other keys fall back to defaults when absent.
 */
package app.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Invitation {

    private boolean accepted;
    /**
     * reviewed is not read from JSON; it stays false until setReviewed is called.
     */
    private boolean reviewed;
    private boolean rejected;
    private boolean revoked;

    private String email;
    private String title;
    private String documentKey;



    public Invitation(JSONObject invitationJSON) throws JSONException
    {
        setEmail(invitationJSON.getString("email"));

        // A missing title becomes an empty string rather than null, so a freshly parsed invitation
        // always has a non-null title.
        String titleVal =   invitationJSON.has("title") ? invitationJSON.getString("title") : "";
        setTitle(titleVal);

        // Without document_key the field stays null.
        if (invitationJSON.has("document_key")) {
            setDocumentKey(invitationJSON.getString("document_key"));
        }

        // A flag that is present must be readable as a boolean, or getBoolean throws JSONException
        // and the whole parse fails. Absent flags are set to false explicitly.
        if (invitationJSON.has("accepted")) {
            setAccepted(invitationJSON.getBoolean("accepted"));
        } else {
            setAccepted(false);
        }

        if (invitationJSON.has("rejected")) {
            setRejected(invitationJSON.getBoolean("rejected"));
        } else {
            setRejected(false);
        }

        if (invitationJSON.has("revoked")) {
            setRevoked(invitationJSON.getBoolean("revoked"));
        } else {
            setRevoked(false);
        }
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public boolean isRejected() {
        return rejected;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setDocumentKey(String documentKey) {
        this.documentKey = documentKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
