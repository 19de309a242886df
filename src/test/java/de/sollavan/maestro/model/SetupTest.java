/*
 * Checks that Setup takes its values from the settings table even when the setup file holds
 * another one, and that restart reads the table again rather than seeding it from the file.
 */
package de.sollavan.maestro.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.sollavan.maestro.model.database.DBSettings;
import de.sollavan.maestro.model.database.DBSettingsRepository;
import de.sollavan.maestro.persistence.FileStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SetupTest {

    @Test
    void restartReloadsTheTableAndDoesNotSeedAFilledOne() {
        DBSettings row = new DBSettings();
        row.setKey("intPlayerSize");
        row.setValue("6");
        DBSettingsRepository repository = mock(DBSettingsRepository.class);
        List<DBSettings> table = new ArrayList<>(List.of(row));
        // Hands out a copy on each call, so Setup sees the rows as they are at that moment and
        // cannot change the table list itself.
        when(repository.findAll()).thenAnswer(invocation -> new ArrayList<>(table));
        // save acts as an upsert by key: an older row with the same key is replaced.
        when(repository.save(any())).thenAnswer(invocation -> {
            DBSettings saved = invocation.getArgument(0);
            table.removeIf(r -> r.getKey().equals(saved.getKey()));
            table.add(saved);
            return saved;
        });
        Properties file = new Properties();
        file.setProperty("intPlayerSize", "4");
        FileStorage fileStorage = mock(FileStorage.class);
        when(fileStorage.getSetupProperties()).thenReturn(file);

        Setup setup = new Setup(repository, fileStorage);
        assertEquals(6, setup.getIntProperty(Setup.IntField.PLAYER_SIZE).get());
        // e.g. a restored backup brings another value
        row.setValue("8");
        setup.restart(repository, fileStorage);
        assertEquals(8, setup.getIntProperty(Setup.IntField.PLAYER_SIZE).get());
    }
}
