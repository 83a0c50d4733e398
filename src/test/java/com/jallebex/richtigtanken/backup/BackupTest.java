/*
 * Checks, under Robolectric, that the backup agent named in the application info is BackupAgent,
 * that its helper under "default_preferences" covers exactly the default shared-preferences file,
 * and that saving a setting through AppSettings marks backup data as changed and writes that file.
 */
package com.jallebex.richtigtanken.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBackupManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import unnamed.AppSettings;

/**
 * Job 17: the manifest's backup agent backs up the default preferences file, and a changed
 * setting tells the backup manager.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest
{
	/**
	 * Reads a private field declared on type itself, not inherited, so the caller passes the
	 * declaring class; a missing field throws and fails the test.
	 */
	private static Object field( Object owner, Class<?> type, String name ) throws ReflectiveOperationException
	{
		Field field = type.getDeclaredField( name );
		field.setAccessible( true );
		return field.get( owner );
	}

	@Test
	public void defaultPreferencesAreBackedUp() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		assertEquals( BackupAgent.class.getName(), app.getApplicationInfo().backupAgentName );

		BackupAgent agent = Robolectric.setupBackupAgent( BackupAgent.class );
		// The helper map is keyed by the name the agent registered its helper under; a missing key
		// gives null, and the next reflective read then fails.
		Object helper = ((Map<?, ?>) field( agent.getDispatcher(), agent.getDispatcher().getClass(), "mHelpers" )).get( "default_preferences" );
		// Passing SharedPreferencesBackupHelper rather than helper.getClass() keeps the lookup
		// working if the agent uses a subclass.
		String[] files = (String[]) field( helper, SharedPreferencesBackupHelper.class, "mPrefGroups" );
		assertArrayEquals( new String[] { PreferenceManager.getDefaultSharedPreferencesName( app ) }, files );

		ShadowBackupManager backup = shadowOf( new BackupManager( app ) );
		// Must start false, or the true after the setting change would prove nothing.
		assertFalse( backup.isDataChanged() );
		AppSettings.setFuelType( "Super" );
		assertTrue( backup.isDataChanged() );
		// The path is the data directory plus shared_prefs/<name>.xml, where Android keeps
		// preference files, so the change reached the file that is backed up.
		assertTrue( new File( app.getDataDir(), "shared_prefs/" + files[0] + ".xml" ).exists() );
	}
}
