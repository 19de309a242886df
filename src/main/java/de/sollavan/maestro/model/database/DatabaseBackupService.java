/*
 * Backs up, restores and resets the SQLite database kept in a Maestro folder in the user's home
 * directory. Backup and restore both go through copyDatabase, which resolves its two names below
 * that folder, rebuilds each table of one file inside the other and copies the rows one insert at
 * a time. A restore first copies the chosen backup to a temporary file and brings that copy up to
 * the current schema with its own Flyway run. It then copies the result over the live database,
 * migrates it, reloads the setup and queues an application restart. A reset empties the live file
 * in place instead, keeping the schema history and resetting the player rows, and getBackupFiles
 * lists the backup folder with timestamped names newest first.
 */
package de.sollavan.maestro.model.database;

import de.sollavan.maestro.MaestroApplication;
import de.sollavan.maestro.controller.ProjectController;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.persistence.FileStorage;
import de.sollavan.maestro.programs.ProgramManager;
import de.sollavan.maestro.util.Exec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.MigrationInfoService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatabaseBackupService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseBackupService.class);

    @Autowired
    private ProgramManager programManager;

    /**
     * The application's own Flyway, run against the live database after a restore or reset;
     * restores and resets also build separate Flyway instances bound to a single file.
     */
    @Autowired
    private Flyway flyway;

    /**
     * Passed with fileStorage to the setup restart after a restore or reset.
     */
    @Autowired
    DBSettingsRepository dbSettingsRepository;

    @Autowired
    FileStorage fileStorage;

    /**
     * Source of the setup values read by createBackup() and of the setup that is restarted once a
     * restore or reset has changed the database.
     */
    @Autowired
    Context context;

    @Autowired
    private MaestroApplication maestroApplication;

    /**
     * Reads the backup name and the incremental flag from the current setup and delegates to the
     * two-argument variant.
     */
    public ProjectController.WebBackup createBackup() {
        String backupFileName = context.getSetup().getTextProperty(Setup.TextField.BACKUP_FILE_NAME).get();
        boolean isIncrementalBackup = context.getSetup().getBooleanProperty(Setup.BooleanField.BACKUP_INCREMENTAL).get();
        return createBackup(backupFileName, isIncrementalBackup);
    }

    public ProjectController.WebBackup createBackup(String backupFileName, boolean isIncrementalBackup) {
        // Removing \ / : * ? " < > | keeps the name a single file inside the Backup folder; for
        // example "a/b:c" becomes "abc".
        backupFileName = backupFileName.replaceAll("[\\\\/:*?\"<>|]", "");
        // A name made only of removed characters, such as "///", falls back to the default name.
        if (backupFileName.isEmpty()) {
            backupFileName = "maestroBackup.db";
        }

        // Wenn der Dateiname nicht mit .db endet, füge es hinzu
        if (!backupFileName.endsWith(".db")) backupFileName += ".db";

        // Incremental backups get a 19-character prefix in the pattern yyyy-MM-dd_HH-mm-ss plus a
        // space, fixed to London time, so each run writes a new file, and getBackupFiles sorts on
        // that same pattern and length. Without the flag the same file is reused and its tables
        // are replaced.
        if (isIncrementalBackup) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            df.setTimeZone(TimeZone.getTimeZone("Europe/London"));
            String date = df.format(new java.util.Date());
            backupFileName = date + " " + backupFileName;
        }
        // Relative to the Maestro folder in the home directory, where copyDatabase resolves both
        // arguments; the returned name keeps this Backup/ prefix.
        backupFileName = "Backup/" + backupFileName;

        Result result = copyDatabase("maestroDatabase.db", backupFileName);
        // On success the third field carries copyDatabase's completion message, not an empty
        // string.
        return new ProjectController.WebBackup(backupFileName, result.success(), result.error());
    }

    /**
     * Names are cleaned as in createBackup, so a restore only reads from the Backup folder; a
     * missing suffix is added, so "foo" restores Backup/foo.db.
     */
    public ProjectController.WebBackup restoreBackup(String fileName) {
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "");
        fileName = fileName.trim();

        if (!fileName.endsWith(".db")) fileName += ".db";

        String source = "Backup/" + fileName;
        // The working copy, for example temp_foo.db, sits next to the live database, so the backup
        // file itself is never migrated or changed.
        String temp = "temp_" + fileName;

        Result copyResult = copyDatabase(source, temp);
        if (!copyResult.success()) {
            LOGGER.warn("Error while creating temporary database");
            return new ProjectController.WebBackup(fileName, false, copyResult.error());
        }

        // Kopiere die Datei in einen temporären Ordner
        // Hole das temporäre Verzeichnis des Systems
        String tempDirectoryPath = System.getProperty("java.io.tmpdir");

        // Hole den Pfad der temporären Datenbank
        String sourceFilePath = System.getProperty("user.home") + "/Maestro/" + temp;

        // Konstruiere den vollständigen Pfad zur Datei im temporären Verzeichnis
        String destinationFilePath = tempDirectoryPath + "/" + temp;

        // Kopiere die Datei
        try {
            // A failed copy ends the restore before Flyway could create an empty database there.
            Files.copy(Paths.get(sourceFilePath), Paths.get(destinationFilePath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.warn("Error while copying file to temporary directory", e);
            return new ProjectController.WebBackup(fileName, false, "Error while copying file to temporary directory");
        }

        // A separate Flyway bound only to the copy in the temporary directory; repair before
        // migrate clears failed entries and realigns checksums in its schema history, so migrate
        // can bring an older backup up to the current schema.
        Flyway flywayBackup = Flyway.configure()
                .dataSource("jdbc:sqlite:" + destinationFilePath, null, null)
                .load();
        flywayBackup.repair();
        flywayBackup.migrate();

        MigrationInfoService info = flywayBackup.info();
        LOGGER.info("Flyway migration status: " + info.current().getState());

        // Kopiere die temporäre Datei zurück ins Heimatverzeichnis
        try {
            // Brings the migrated copy back to the home directory for copyDatabase. A failed copy
            // back is only logged, and the restore goes on with the home copy as it was before the
            // migration.
            Files.copy(Paths.get(destinationFilePath), Paths.get(sourceFilePath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.warn("Error while copying file to temporary directory", e);
        }

        // Overwrites the tables of the live database with those of the migrated copy. Only on
        // success is the live database migrated, the setup reloaded and the restart queued.
        Result restoreResult = copyDatabase(temp, "maestroDatabase.db");
        if (restoreResult.success()) {
            flyway.migrate();

            context.getSetup().restart(dbSettingsRepository, fileStorage);

            // The restart is handed to Exec.ui and an interruption is only logged, so the response
            // below is still built and returned.
            Exec.ui(() -> {
                try {
                    maestroApplication.restart();
                } catch (InterruptedException e) {
                    LOGGER.warn("Error while restarting application", e);
                }
            });

        }

        // Lösche die temporäre Datenbank aus dem Heimatverzeichnis
        String homeDir = System.getProperty("user.home");
        // Cleanup runs whether or not the restore succeeded; deleteIfExists returning false only
        // means the file was not there, which is still logged as a warning.
        Path deletePath = Paths.get(homeDir + "/Maestro/" + temp);
        try {
            boolean deleteIfExists = Files.deleteIfExists(deletePath);
            if (!deleteIfExists) {
                LOGGER.warn("Error while deleting temporary database" + deletePath.toAbsolutePath());
            }
        } catch (IOException e) {
            LOGGER.warn("Error while deleting temporary database", e);
        }

        // Lösche die temporäre Datenbank aus dem Arbeitsverzeichnis
        deletePath = Path.of(temp);
        // The same name resolved against the process's working directory; a missing file is logged
        // the same way as above.
        try {
            boolean deleteIfExists = Files.deleteIfExists(deletePath);
            if (!deleteIfExists) {
                LOGGER.warn("Error while deleting temporary database" + deletePath.toAbsolutePath());
            }
        } catch (IOException e) {
            LOGGER.warn("Error while deleting temporary database", e);
        }

        // The result reflects only the final copy into the live database; Flyway, copy-back and
        // cleanup problems are only logged.
        return new ProjectController.WebBackup(fileName, restoreResult.success(), restoreResult.error());
    }

    /**
     * Empties the live database in place over its own JDBC connection instead of copying. Every
     * table except flyway_schema_history and dbplayer loses all its rows, so the schema and its
     * migration state stay as they are.
     */
    private Result clearDatabase() {
        String homeDir = System.getProperty("user.home");
        String dbName = "jdbc:sqlite:" + homeDir + "/Maestro/maestroDatabase.db";

        try (Connection conn = DriverManager.getConnection(dbName);
             Statement statement = conn.createStatement()) {
            ResultSet tables = conn.getMetaData().getTables(null, null, null, new String[]{"TABLE"});
            while (tables.next()) {
                String tableName = tables.getString("TABLE_NAME");
                if (!tableName.equals("flyway_schema_history") && !tableName.equals("dbplayer")) {
                    statement.execute("DELETE FROM " + tableName);
                }
            }

            // Spieler zurücksetzen
            for (int i = 1; i <= 14; i++) {
                // Player rows 1 to 14 are reset to defaults instead of deleted; for i = 3 the
                // statement becomes UPDATE dbplayer SET id = 3, name = "Player3", ... WHERE id =
                // 3. Rows with other ids keep their values, and a missing id updates nothing.
                String placeholder = "###PLAYERID###";
                String cleanPlayerSQL = "UPDATE dbplayer SET id = ###PLAYERID###, name = \"Player###PLAYERID###\", points = 0, is_active = 0x1, is_game_over = 0x0, image_internaluuid = \"\", is_male = 0x1, update_timestamp = 0, gender = \"VARIOUS\" WHERE id = ###PLAYERID###;";

                // replaceAll reads the placeholder as a regular expression; # has no special
                // meaning there, so each occurrence is replaced as plain text.
                cleanPlayerSQL = cleanPlayerSQL.replaceAll(placeholder, String.valueOf(i));
                LOGGER.info("cleanPlayerSQL: " + cleanPlayerSQL);
                statement.execute(cleanPlayerSQL);
            }


            LOGGER.info("Database cleared successfully");
        } catch (SQLException e) {
            LOGGER.warn("Error while clearing the database", e);
            // Statements run under JDBC's default auto-commit with no explicit transaction, so a
            // failure stops the loop and leaves the tables cleared so far empty. The failure is
            // returned with the driver's message.
            return new Result(false, "Error while clearing the database " + e.getMessage());
        }
        return new Result(true, "");
    }

    /**
     * Resets to a blank project. If clearing fails, the error is returned with a fixed German text
     * in the name field. Otherwise a Flyway bound to the live file path and then the application's
     * own Flyway each repair and migrate before the setup is reloaded and a restart queued.
     */
    public ProjectController.WebBackup createEmptyProject() {
        // Leere die Datenbank
        Result result = clearDatabase();
        if (!result.success()) return new ProjectController.WebBackup("Datenbank konnte nicht geleert werden", false, result.error);

        // Bringe DB in den richtigen Zustand und lade Kontext neu
        String homeDir = System.getProperty("user.home");
        String dbName = "jdbc:sqlite:" + homeDir + "/Maestro/maestroDatabase.db";
        Flyway flywayBackup = Flyway.configure()
                .dataSource(dbName, null, null)
                .load();
        flywayBackup.repair();
        flywayBackup.migrate();

        flywayBackup.info();

        flyway.repair();
        flyway.migrate();

        context.getSetup().restart(dbSettingsRepository, fileStorage);
        Exec.ui(() -> {
            try {
                maestroApplication.restart();
            } catch (InterruptedException e) {
                LOGGER.warn("Error while restarting application", e);
            }
        });

        return new ProjectController.WebBackup("Datenbank geleert", true, "");
    }

    /**
     * Outcome of clearDatabase and copyDatabase: error holds the failure text on failure, an empty
     * string after a successful clear, and the completion message after a successful copy.
     */
    record Result(boolean success, String error) {
    }

    /**
     * Copies every table of source into destination, both names relative to the Maestro folder in
     * the home directory. Each table is dropped in the target, recreated from the CREATE statement
     * stored in the source's sqlite_master and filled row by row. Tables that exist only in the
     * target are left alone.
     */
    private Result copyDatabase(String source, String destination) {
        LOGGER.info("Erstelle Datenbank Backup");
        String homeDir = System.getProperty("user.home");
        String dbName = "jdbc:sqlite:" + homeDir + "/Maestro/" + source;
        Path dbPath = Paths.get(homeDir + "/Maestro/" + source);
        String backupName = "jdbc:sqlite:" + homeDir + "/Maestro/" + destination;
        Path destinationPath = Paths.get(homeDir + "/Maestro/" + destination);
        // SQLite would create a missing source as an empty database and copy nothing but empty
        // tables, so a missing source is a failure.
        if (!Files.exists(dbPath)) {
            String errorMessage = "Datenbank nicht gefunden: " + source;
            LOGGER.warn(errorMessage);
            return new Result(false, errorMessage);
        }

        File file = destinationPath.toFile();
        // Creates missing parent folders such as Backup; mkdirs returning false counts as failure.
        if (!file.getParentFile().exists()) {
            boolean dirsCreated = file.getParentFile().mkdirs();
            if (!dirsCreated) {
                String errorMessage = "Failed to create directories for path: " + destinationPath;
                LOGGER.warn(errorMessage);
                return new Result(false, errorMessage);
            }
        }
        // A new destination is first written from the bundled db/emptyDatabase.db resource, so the
        // target starts as a copy of that template database instead of a blank file that SQLite
        // would create.
        if (!file.exists()) {
            // erstelle eine leere Datenbank
            try (InputStream initialStream = getClass().getClassLoader().getResourceAsStream("db/emptyDatabase.db")) {
                byte[] buffer = initialStream.readAllBytes();

                OutputStream outStream = new FileOutputStream(file);
                outStream.write(buffer);
                outStream.close();
            } catch (IOException e) {
                String errorMessage = "Error while creating empty database";
                LOGGER.warn(errorMessage, e);
                return new Result(false, errorMessage);
            }
            LOGGER.info("Leere Datenbank mit auto vacuum erzeugt in " + file.getAbsolutePath());
        }

        // This grants read, write and execute to the owner and the group, and nothing to other
        // users. On file systems without POSIX attributes this throws, which is why any exception
        // is only logged.
        Set<PosixFilePermission> perms = new HashSet<>();
        //add owners permission
        try {
            perms.add(PosixFilePermission.OWNER_READ);
            perms.add(PosixFilePermission.OWNER_WRITE);
            perms.add(PosixFilePermission.OWNER_EXECUTE);
            //add group permissions
            perms.add(PosixFilePermission.GROUP_READ);
            perms.add(PosixFilePermission.GROUP_WRITE);
            perms.add(PosixFilePermission.GROUP_EXECUTE);
            Files.setPosixFilePermissions(destinationPath, perms);
        } catch (Exception e) {
            LOGGER.warn("Error while setting file permissions", e);
        }

        // The connections and the source statement close when the block ends. Under JDBC's default
        // auto-commit each insert is committed on its own.
        try (
                Connection sourceConn = DriverManager.getConnection(dbName);
                Connection targetConn = DriverManager.getConnection(backupName);
                Statement sourceStatement = sourceConn.createStatement()) {

            // Kopiere die komplette Datenbank

            ResultSet tables = sourceConn.getMetaData().getTables(null, null, null, new String[]{"TABLE"});

            while (tables.next()) {
                String tableName = tables.getString("TABLE_NAME");

                // Tabelle in der Ziel-DB löschen
                try (Statement targetStatement = targetConn.createStatement()) {
                    targetStatement.execute("DROP TABLE IF EXISTS " + tableName);
                }

                // Tabelle in der Ziel-DB erstellen
                ResultSet createTable = sourceStatement.executeQuery("SELECT sql FROM sqlite_master WHERE name = '" + tableName + "'");
                if (createTable.next()) {
                    try (Statement targetStatement = targetConn.createStatement()) {
                        targetStatement.execute(createTable.getString("sql"));
                    }
                }

                // Daten in der Ziel-DB kopieren
                ResultSet data = sourceStatement.executeQuery("SELECT * FROM " + tableName);
                // Running this query on sourceStatement closes the createTable result, which has
                // already been read; the metadata's column count sizes the placeholder list below.
                ResultSetMetaData metaData = data.getMetaData();

                while (data.next()) {
                    // The statement has one ? per column; for example, three columns give INSERT
                    // INTO t VALUES (?,?,?) once the trailing comma is cut. Values bind by
                    // position, which matches because the target table was just recreated from the
                    // source's own SQL.
                    StringBuilder insertQuery = new StringBuilder("INSERT INTO " + tableName + " VALUES (");
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        insertQuery.append("?,");
                    }
                    insertQuery.setLength(insertQuery.length() - 1); // Letztes Komma entfernen
                    insertQuery.append(")");

                    try (PreparedStatement preparedStatement = targetConn.prepareStatement(insertQuery.toString())) {
                        for (int i = 1; i <= metaData.getColumnCount(); i++) {
                            int columnType = metaData.getColumnType(i);

                            // Values are bound according to the JDBC type the driver reports. SQL
                            // NULL stays NULL, since getInt, getLong, getFloat, getDouble and
                            // getBoolean would read it as 0 or false.
                            if (data.getObject(i) == null) {
                                preparedStatement.setNull(i, columnType);
                                continue;
                            }
                            switch (columnType) {
                                case java.sql.Types.INTEGER, java.sql.Types.SMALLINT, java.sql.Types.TINYINT:
                                    int intValue = data.getInt(i);
                                    preparedStatement.setInt(i, intValue);
                                    break;
                                case java.sql.Types.BIGINT:
                                    long longValue = data.getLong(i);
                                    preparedStatement.setLong(i, longValue);
                                    break;
                                case java.sql.Types.FLOAT, java.sql.Types.REAL:
                                    float floatValue = data.getFloat(i);
                                    preparedStatement.setFloat(i, floatValue);
                                    break;
                                case java.sql.Types.DOUBLE:
                                    double doubleValue = data.getDouble(i);
                                    preparedStatement.setDouble(i, doubleValue);
                                    break;
                                case java.sql.Types.VARCHAR:
                                    String stringValue = data.getString(i);
                                    preparedStatement.setString(i, stringValue);
                                    break;
                                case java.sql.Types.BOOLEAN:
                                    boolean booleanValue = data.getBoolean(i);
                                    preparedStatement.setBoolean(i, booleanValue);
                                    break;
                                case java.sql.Types.DATE:
                                    java.sql.Date dateValue = data.getDate(i);
                                    preparedStatement.setDate(i, dateValue);
                                    break;
                                case java.sql.Types.TIME:
                                    Time timeValue = data.getTime(i);
                                    preparedStatement.setTime(i, timeValue);
                                    break;
                                case java.sql.Types.TIMESTAMP:
                                    Timestamp timestampValue = data.getTimestamp(i);
                                    preparedStatement.setTimestamp(i, timestampValue);
                                    break;
                                case java.sql.Types.BLOB:
                                    byte[] bytes = data.getBytes(i);
                                    preparedStatement.setBytes(i, bytes);
                                    break;
                                // Any other reported type, for example NUMERIC or CHAR, is read
                                // and bound as a string.
                                default:
                                    // Standardmäßig, behandeln Sie es als String, falls uns die Datentypbehandlung nicht bekannt ist
                                    LOGGER.warn("Unknown column type: " + columnType + " for column " + i);
                                    String value = data.getString(i);
                                    preparedStatement.setString(i, value);
                                    break;
                            }
                        }
                        // One insert per source row.
                        preparedStatement.executeUpdate();
                    }
                }
            }
            String infoMessage = "Erstelle des Datenbank Backups abgeschlossen";
            LOGGER.info(infoMessage);
            return new Result(true, infoMessage);
        } catch (SQLException e) {
            String errorMessage = "Error while backing up database";
            LOGGER.warn(errorMessage, e);
            // Any SQL error, even in one row, aborts the whole copy; tables already copied stay in
            // the destination.
            return new Result(false, errorMessage);
        }
    }

    /**
     * Lists the names of regular files directly in the Backup folder that end in .db, leaving out
     * one named like the live database. A missing or unreadable folder is logged and gives an
     * empty list.
     */
    public List<String> getBackupFiles() {
        String homeDir = System.getProperty("user.home");
        String path = homeDir + "/Maestro/Backup/";
        Path destinationPath = Paths.get(path);
        List<String> backupFiles = new ArrayList<>();

        try (Stream<Path> paths = Files.list(destinationPath)) {
            paths
                    .filter(Files::isRegularFile)
                    .filter(p -> p.toString().endsWith(".db"))
                    .map(p -> p.getFileName().toString())
                    .filter(p -> !p.equals("maestroDatabase.db"))
                    .forEach(backupFiles::add);
        } catch (IOException e) {
            LOGGER.warn("Error while listing backup files", e);
        }

        // Erstelle einen benutzerdefinierten Komparator
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // Newest first: for two stamped names the later date sorts first, and equal stamps fall
        // back to a case-insensitive name order. If either name is shorter than 19 characters or
        // its first 19 do not parse, the pair is ordered by name alone, so a plain name such as
        // foo.db is compared with stamped ones alphabetically.
        Comparator<String> dateAndAlphabeticalComparator = (s1, s2) -> {
            try {
                // Extrahiere die Datumsangaben
                Date date1 = df.parse(s1.substring(0, 19)); // Annahme, dass das Datum immer 19 Zeichen lang ist
                Date date2 = df.parse(s2.substring(0, 19));

                // Vergleiche die Datumsangaben
                int dateComparison = date2.compareTo(date1);
                if (dateComparison != 0) {
                    return dateComparison;
                }

                // Wenn die Datumsangaben gleich sind, vergleiche die Strings
                return s1.compareToIgnoreCase(s2);
            } catch (Exception e) {
                // Im Fehlerfall vergleiche nur die Strings
                return s1.compareToIgnoreCase(s2);
            }
        };

        // Sortiere die Liste mithilfe des benutzerdefinierten Komparators
        backupFiles.sort(dateAndAlphabeticalComparator);

        return backupFiles;
    }

}
