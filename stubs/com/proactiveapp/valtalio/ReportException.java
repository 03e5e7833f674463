// Stand-in for the maker's report library (com.proactiveapp.valtalio), which no registry serves:
// the error a report upload ends with (the server's error text, or a reply that could not be read).
package com.proactiveapp.valtalio;

public class ReportException extends Exception {

    public ReportException(String message) {
        super(message);
    }

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
