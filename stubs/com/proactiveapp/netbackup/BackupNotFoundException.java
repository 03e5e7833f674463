// Stand-in for the maker's backup-server client library (com.proactiveapp.netbackup), which no
// registry serves: thrown when the server holds no backup for the account asked for. It is an
// IOException, since it comes out of the same download calls as the connection errors.
package com.proactiveapp.netbackup;

import java.io.IOException;

public class BackupNotFoundException extends IOException {

    public BackupNotFoundException(String message) {
        super(message);
    }
}
