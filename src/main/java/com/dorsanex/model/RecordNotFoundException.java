/*
 * Unchecked exception whose only constructor fixes the message "Record not found".
 */
package com.dorsanex.model;

public class RecordNotFoundException extends RuntimeException {

	public RecordNotFoundException() {
		super("Record not found");
	}

}
