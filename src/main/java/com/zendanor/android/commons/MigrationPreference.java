/*
 * Holds two process-wide values in static fields: a database version that starts at 1 and a
 * bookmark-migration flag that starts true. They live only in memory and return to these starting
 * values each time the class is loaded.
 */
package com.zendanor.android.commons;

public class MigrationPreference {

	private static int db_version =1;
	private static boolean bookmark_migration_successful = true;

	public static boolean isBookmarkMigration_successful() {
		return bookmark_migration_successful;
	}

	public static  int getDb_version() {
		return db_version;
	}

	public static void setBookmarkMigration_successful(boolean bookmark_migration_successful) {
		MigrationPreference.bookmark_migration_successful  = bookmark_migration_successful;
	}

	public static void setDb_version(int db_version) {
		MigrationPreference.db_version = db_version;
	}
	
}
