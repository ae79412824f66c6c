/*
 * Registers the climb history XML file with Android backup under one key, so the file
 * InclineHistory reads is saved and restored with the app's backup data.
 */
package com.galviza.inclineappforandroid;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

public class TheBackupAgent extends BackupAgentHelper {
	
	static final String INCLINE_HISTORY = "Incline_App_History.xml";
	
	static final String FILES_BACKUP_KEY = "Incline_history";
	
	@Override
	public void onCreate() {
		FileBackupHelper helper = new FileBackupHelper(this, INCLINE_HISTORY);
	    addHelper(FILES_BACKUP_KEY, helper);
	}	 
}
