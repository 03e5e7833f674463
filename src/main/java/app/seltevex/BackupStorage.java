/*
 * Reads and writes a fixed-name UTF-8 backup file on external storage. writeBackupFile always
 * writes at the top of external storage. readBackupFile looks there first and otherwise checks
 * each direct subdirectory, taking the first match in listing order.
 */
package app.seltevex;

import android.os.Environment;

import app.format.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class BackupStorage {

	private static String readFile(File file) throws IOException {
		FileInputStream is = new FileInputStream(file);
		String fileContents = null;
		Reader rd = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		StringBuilder s = new StringBuilder();
		char[] buffer = new char[8192];
		int read;
		// read returns -1 at end of stream, which ends the loop; each pass appends up to 8192
		// chars.
		while ((read=rd.read(buffer, 0, buffer.length)) > 0) {
			s.append(buffer, 0, read);
		}
		fileContents = s.toString();
		is.close();
		return fileContents;
	}

	public static String readBackupFile() throws IOException {
		File externalDir = Environment.getExternalStorageDirectory();
		File file = new File(externalDir, "cylevia_backup.xml");
		if(!file.exists()) {
			// listFiles returns null if the directory cannot be listed; then nothing is searched and
			// the read below reports the file as not found.
			File [] topLevel = externalDir.listFiles();
			for(int i = 0; topLevel != null && i < topLevel.length; i++) {
				// Only one level down is searched, and the listing order decides which copy wins
				// if several exist.
				if(topLevel[i].isDirectory()) {
					File foundFile = new File(topLevel[i], "cylevia_backup.xml");
					if(foundFile.exists()) {
						file = foundFile;
						break;
					}
				}
			}
		}
		// If no copy was found, file still names the top-level path, and opening it throws
		// FileNotFoundException.
		return readFile(file);
	}

	public static void writeBackupFile(String contents) throws IOException {
		File dest = new File(Environment.getExternalStorageDirectory(), "cylevia_backup.xml");
		AppUtils.writeUtf8File(dest, contents);
	}

}
