/*
 * Sets up a local SQLite database for race data and funnels all access through one daemon worker
 * thread. init creates the file under the game directory, starts the worker and runs table and
 * index creation synchronously, undoing itself if that fails. supply is the only route to the
 * connection: each task runs on the worker, which lazily opens, validates and reopens the shared
 * connection, so after init the connection and url are touched only from that thread. shutdown
 * refuses new tasks at once but lets queued ones finish before the connection is closed.
 */
package com.galtaro.fpvdrone.race.db;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

/**
 * Loads the SQLite JDBC driver, owns the single-threaded database executor,
 * and runs the schema migration.
 * The driver is loaded lazily, on the worker thread, trying several classloaders.
 */
public final class Database {
    private static final String DRIVER_CLASS = "org.sqlite.JDBC";
    private static final String NOT_AVAILABLE = "The race database is not available.";

    /**
     * Set by init and cleared by shutdown; volatile because supply reads it without the class lock
     * that those two take.
     */
    private static volatile ExecutorService executor;
    /**
     * Shared connection, read and written only by tasks on the worker thread, so it needs no lock;
     * null before the first task and after shutdown closes it.
     */
    private static Connection connection;
    private static String url;

    /**
     * No-op until setLoggers replaces it, so init can log even if no logger was set.
     */
    private static Consumer<String> logInfo = s -> {
    };

    private Database() {
    }

    /**
     * A null consumer makes the next init fail with a NullPointerException when it logs the
     * database path.
     */
    public static void setLoggers(Consumer<String> info) {
        logInfo = info;
    }

    /**
     * Not synchronized: it already returns true while init is still creating tables, and false
     * again if that step failed.
     */
    public static boolean isInitialized() {
        return executor != null;
    }

    /**
     * A second call after success returns at once. The caller blocks until the schema step
     * finishes on the worker; on failure the executor is shut down and the cause is rethrown as a
     * plain Exception with message "SimpleName: message" from describe.
     */
    public static synchronized void init(Path gameDir) throws Exception {
        if (executor != null) {
            return;
        }
        // The database ends up at gameDir/fpvdrone/races.sqlite; createDirectories does nothing
        // when the folder already exists.
        Path dir = gameDir.resolve("fpvdrone");
        Files.createDirectories(dir);
        Path file = dir.resolve("races.sqlite");
        url = "jdbc:sqlite:" + file.toAbsolutePath();
        logInfo.accept("Race database: SQLite at " + file.toAbsolutePath());

        // A daemon thread, so pending work never keeps the JVM alive; a single thread gives each
        // task exclusive use of the shared connection, in submission order.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "fpvdrone-db");
            t.setDaemon(true);
            return t;
        });
        try {
            // join reports task failures wrapped in CompletionException, which is why only that
            // type is caught.
            supply(Database::createTables).join();
        } catch (CompletionException e) {
            // Clearing the executor makes isInitialized false again, so a later init can retry.
            shutdown();
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new Exception(describe(cause), cause);
        }
    }

    private static String describe(Throwable t) {
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }

    /**
     * The field is cleared first so concurrent supply calls fail fast. The close task queues
     * behind tasks already submitted, and ex.shutdown still runs queued tasks, so they finish
     * before the connection closes; this method does not wait for that.
     */
    public static synchronized void shutdown() {
        if (executor == null) {
            return;
        }
        ExecutorService ex = executor;
        executor = null;
        ex.execute(() -> {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException ignored) {
            }
            connection = null;
        });
        ex.shutdown();
    }

    /**
     * Runs fn(connection) on the database thread; the returned future completes
     * with its result or exception. Fails once the database is shut down.
     */
    public static <T> CompletableFuture<T> supply(SqlFunction<T> fn) {
        // Read once into a local so the null check and execute use the same executor even if
        // shutdown clears the field in between.
        ExecutorService ex = executor;
        if (ex == null) {
            return CompletableFuture.failedFuture(new IllegalStateException(NOT_AVAILABLE));
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        try {
            ex.execute(() -> {
                try {
                    // Opening the connection happens inside the task too, so connect failures also
                    // fail the future; catching Throwable means even an Error completes it instead
                    // of leaving it pending.
                    future.complete(fn.apply(getConnection()));
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                }
            });
        } catch (RejectedExecutionException e) {
            // A shutdown finished after the field was read.
            future.completeExceptionally(new IllegalStateException(NOT_AVAILABLE, e));
        }
        return future;
    }

    private static Driver loadDriver() throws Exception {
        // Tried in order: this class's loader, the current thread's context loader, then the
        // system loader; null entries are skipped.
        ClassLoader[] loaders = {
                Database.class.getClassLoader(),
                Thread.currentThread().getContextClassLoader(),
                ClassLoader.getSystemClassLoader(),
        };
        Throwable first = null;
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            try {
                // Passing true runs the driver's static initialization; the instance is used
                // directly by getConnection rather than through DriverManager.
                return (Driver) Class.forName(DRIVER_CLASS, true, loader)
                        .getDeclaredConstructor().newInstance();
            } catch (Throwable t) {
                if (first == null) {
                    first = t;
                }
            }
        }
        // The two flags only report whether either path string mentions sqlite,
        // case-insensitively, as a setup hint.
        String classPath = System.getProperty("java.class.path", "");
        String modulePath = System.getProperty("jdk.module.path", "");
        throw new SQLException("The SQLite driver (" + DRIVER_CLASS + ") could not be loaded."
                + " Is sqlite-jdbc on the classpath or bundled in the mod jar? ("
                + describe(first) + ")"
                + " [class path has sqlite: " + classPath.toLowerCase().contains("sqlite") + ","
                + " module path has sqlite: " + modulePath.toLowerCase().contains("sqlite") + "]", first);
    }

    /**
     * Reuses the open connection while it is valid; otherwise opens a new one
     * directly through Driver.connect.
     */
    private static Connection getConnection() throws Exception {
        // isValid waits up to two seconds; a closed, invalid or erroring connection is closed and
        // dropped before a new one is opened.
        if (connection != null) {
            try {
                if (!connection.isClosed() && connection.isValid(2)) {
                    return connection;
                }
            } catch (SQLException ignored) {
            }
            try {
                connection.close();
            } catch (SQLException ignored) {
            }
            connection = null;
        }
        // Driver.connect returns null, rather than throwing, when the driver does not accept the
        // URL.
        Connection c = loadDriver().connect(url, new Properties());
        if (c == null) {
            throw new SQLException("The SQLite driver rejected URL " + url);
        }
        // WAL journaling and a 5000 ms busy timeout are set on every new connection; if either
        // fails the connection is closed and the field stays null.
        try (Statement s = c.createStatement()) {
            s.execute("PRAGMA journal_mode = WAL");
            s.execute("PRAGMA busy_timeout = 5000");
        } catch (SQLException e) {
            c.close();
            throw e;
        }
        connection = c;
        return c;
    }

    /**
     * IF NOT EXISTS makes reruns on each start leave existing tables untouched, so columns are
     * never added to them; null is returned to fit SqlFunction.
     */
    private static Void createTables(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS RaceTrack ("
                    + "raceTrackId VARCHAR(32) NOT NULL, "
                    + "ownerUserId VARCHAR(32) NOT NULL, "
                    + "name VARCHAR(32) NOT NULL, "
                    + "dimension VARCHAR(128) NOT NULL, "
                    + "startPosX INT NOT NULL, "
                    + "startPosY INT NOT NULL, "
                    + "startPosZ INT NOT NULL, "
                    + "deleted SMALLINT NOT NULL DEFAULT 0, "
                    + "dateUpdated BIGINT NOT NULL, "
                    + "dateCreated BIGINT NOT NULL, "
                    + "PRIMARY KEY (raceTrackId)"
                    + ")");
            // The UNIQUE pair also counts soft-deleted rows, since the deleted flag is not part of
            // the key.
            s.execute("CREATE TABLE IF NOT EXISTS RaceGate ("
                    + "raceGateId VARCHAR(32) NOT NULL, "
                    + "raceTrackId VARCHAR(32) NOT NULL, "
                    + "gateIndex INT NOT NULL, "
                    + "dimension VARCHAR(128) NOT NULL, "
                    + "aPosX INT NOT NULL, "
                    + "aPosY INT NOT NULL, "
                    + "aPosZ INT NOT NULL, "
                    + "face INT NOT NULL, "
                    + "bPosX INT NOT NULL, "
                    + "bPosY INT NOT NULL, "
                    + "bPosZ INT NOT NULL, "
                    + "originX INT NOT NULL, "
                    + "originY INT NOT NULL, "
                    + "originZ INT NOT NULL, "
                    + "farthestX INT NOT NULL, "
                    + "farthestY INT NOT NULL, "
                    + "farthestZ INT NOT NULL, "
                    + "deleted SMALLINT NOT NULL DEFAULT 0, "
                    + "dateUpdated BIGINT NOT NULL, "
                    + "dateCreated BIGINT NOT NULL, "
                    + "PRIMARY KEY (raceGateId), UNIQUE (raceTrackId, gateIndex)"
                    + ")");
            s.execute("CREATE TABLE IF NOT EXISTS RaceLap ("
                    + "raceLapId VARCHAR(32) NOT NULL, "
                    + "raceTrackId VARCHAR(32) NOT NULL, "
                    + "userId VARCHAR(32) NOT NULL, "
                    + "userName VARCHAR(32) NOT NULL, "
                    + "millis INT NOT NULL, "
                    + "version VARCHAR(16) NOT NULL, "
                    + "dateCreated BIGINT NOT NULL, "
                    + "PRIMARY KEY (raceLapId)"
                    + ")");
        }
        // The start index covers the three coordinates RaceRepository matches to find a track at a
        // block; the lap index covers the columns the best-time query filters, groups and takes
        // the minimum on.
        ensureIndex(c, "idx_racetrack_start", "RaceTrack", "startPosX, startPosZ, startPosY");
        ensureIndex(c, "idx_racetrack_name", "RaceTrack", "name");
        ensureIndex(c, "idx_racegate_track", "RaceGate", "raceTrackId");
        ensureIndex(c, "idx_racelap_track_user", "RaceLap", "raceTrackId, userId, millis");
        return null;
    }

    /**
     * Identifiers are concatenated into the SQL, not bound, so only fixed names from createTables
     * are passed.
     */
    private static void ensureIndex(Connection c, String name, String table, String columns) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.execute("CREATE INDEX IF NOT EXISTS " + name + " ON " + table + " (" + columns + ")");
        }
    }

    @FunctionalInterface
    public interface SqlFunction<T> {
        /**
         * Throws Exception so tasks may throw checked exceptions; supply turns any of them into a
         * failed future.
         */
        T apply(Connection c) throws Exception;
    }
}
