/*
 * Registers the app's default shared preferences file with Android's key/value backup service,
 * under one fixed helper key, whenever the backup agent starts.
 */
package managers.data;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper {

  static final String PREFS_BACKUP_KEY = "backup_preferences_432";

  @Override
  public void onCreate() {
    SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, 
                        this.getPackageName() + "_preferences");
    addHelper(PREFS_BACKUP_KEY, helper);
  }

}
