/*
 * Stand-in for Sybase's jConnect driver and MGI's GXD server, neither of which can be had here.
 * It accepts jdbc:sybase:Tds: URLs and hands every connection on to an embedded H2 database in
 * this JVM, built once from stubs/gxd.sql (a small made-up sample of the GXD tables). The
 * caller's user and password are passed on, so H2 refuses wrong ones as the server would.
 */
package com.sybase.jdbc3.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

public class SybDriver implements Driver {
    private static final String DATABASE = "jdbc:h2:mem:gxd";
    private static boolean built;

    static {
        try {
            DriverManager.registerDriver(new SybDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static synchronized void build() throws SQLException {
        if (!built) {
            try (Connection admin = DriverManager.getConnection(DATABASE + ";DB_CLOSE_DELAY=-1", "sa", UUID.randomUUID().toString())) {
                admin.createStatement().execute("RUNSCRIPT FROM 'classpath:/gxd.sql'");
            }
            built = true;
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        build();
        return DriverManager.getConnection(DATABASE, info.getProperty("user"), info.getProperty("password"));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:sybase:Tds:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
