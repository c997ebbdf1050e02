/*
 * Picks the Database backend; each createDatabase call returns a new SQLiteDatabase bound to this
 * plugin.
 */
package org.raldenor.sqizlecrates.database;

import org.raldenor.sqizlecrates.SqizleCrates;

public class DatabaseFactory {

    private final SqizleCrates plugin;

    public DatabaseFactory(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    public Database createDatabase() {
        return new SQLiteDatabase(plugin);
    }
}
