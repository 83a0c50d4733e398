/*
 * Backs up the app's default shared preferences file, named after the package plus "_preferences",
 * through Android's key/value backup helper.
 */
package com.jallebex.richtigtanken.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper
{
    @Override
    public void onCreate() {
        addHelper("default_preferences", new SharedPreferencesBackupHelper
            (this, getPackageName() + "_preferences"));
    }
}
