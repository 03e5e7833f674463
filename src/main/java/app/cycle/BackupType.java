/*
 * Names backup and restore kinds; the two static arrays group the default backup kinds and the SD
 * card restore kind.
 */
package app.cycle;

public enum BackupType {
	
	BACKUP_SERVER, BACKUP_SD_CARD, AUTOMATIC_BACKUP, RESTORE_SERVER, RESTORE_SD_CARD;
	
	public static BackupType defaultBackupTypes[] = 	new BackupType[] {
		BackupType.BACKUP_SD_CARD, 
		BackupType.AUTOMATIC_BACKUP
	};
	
	public static BackupType sdCardRestoreTypes[] = 	new BackupType[] {
		BackupType.RESTORE_SD_CARD
	};

}
