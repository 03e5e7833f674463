/*
 * Unchecked exception whose only constructor fixes the message "Record already exists".
 */
package com.dorsanex.model;

public class RecordAlreadyExistsException extends RuntimeException {

    public RecordAlreadyExistsException() {
        super("Record already exists");
    }

}
