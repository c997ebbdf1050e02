/*
 * Declares what a storage backend must provide: connecting, disconnecting, reading and writing a
 * player's count for a named key, and a JDBC connection.
 */
package org.raldenor.sqizlecrates.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

public interface Database {
    void connect() throws SQLException;

    void disconnect() throws SQLException;

    int getKeyCount(UUID playerUUID, String keyName) throws SQLException;

    void setKeyCount(UUID playerUUID, String keyName, int amount) throws SQLException;

    Connection getConnection() throws SQLException;
}
