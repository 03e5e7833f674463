// Stand-in for the maker's account-server client library (com.proactiveapp.netaccount), which no
// registry serves: the error the account server answers with. Its message is the server's error
// code ("CODE" or "CODE|message"), which the app turns into text through ServerError. A failed
// login may also carry the server's backups_exist flag: the account already exists, with data.
package com.proactiveapp.netaccount;

public class PaaNetAccountServerException extends Exception {

    private final boolean accountExists;

    public PaaNetAccountServerException(String errorCode) {
        this(errorCode, false);
    }

    public PaaNetAccountServerException(String errorCode, boolean backupsExist) {
        super(errorCode);
        this.accountExists = backupsExist;
    }

    /** True when the server said the account already holds backups (backups_exist). */
    public boolean accountExists() {
        return accountExists;
    }
}
