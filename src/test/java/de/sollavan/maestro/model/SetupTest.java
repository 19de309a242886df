package de.sollavan.maestro.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.sollavan.maestro.model.database.DBSettings;
import de.sollavan.maestro.model.database.DBSettingsRepository;
import de.sollavan.maestro.persistence.FileStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class SetupTest {

    @Test
    void anEmptyTableIsSeededFromTheSetupFileAndValuesAreTypedAndStored() {
        List<DBSettings> table = new ArrayList<>();
        DBSettingsRepository repository = mock(DBSettingsRepository.class);
        when(repository.findAll()).thenAnswer(invocation -> new ArrayList<>(table));
        when(repository.save(any())).thenAnswer(invocation -> {
            DBSettings row = invocation.getArgument(0);
            table.removeIf(r -> r.getKey().equals(row.getKey()));
            table.add(row);
            return row;
        });
        Properties file = new Properties();
        file.setProperty("intPlayerSize", "6");
        file.setProperty("isFullScreen", "true");
        FileStorage fileStorage = mock(FileStorage.class);
        when(fileStorage.getSetupProperties()).thenReturn(file);

        Setup setup = new Setup(repository, fileStorage);
        // Spring fills this field when it creates the bean
        ReflectionTestUtils.setField(setup, "dbSettingsRepository", repository);
        assertEquals(6, setup.getIntProperty(Setup.IntField.PLAYER_SIZE).get());
        assertEquals(true, setup.getBooleanProperty(Setup.BooleanField.FULL_SCREEN).get());
        assertEquals(Color.RED, setup.getColorProperty(Setup.ColorField.FORGROUND).get());

        setup.getColorProperty(Setup.ColorField.FORGROUND).set(Color.LIME);
        setup.getBooleanProperty(Setup.BooleanField.FULL_SCREEN).set(false);
        assertEquals("#00FF00", value(table, "colorForground"));
        assertEquals("false", value(table, "isFullScreen"));

        // a filled table is not seeded again
        file.setProperty("intPlayerSize", "4");
        setup.restart(repository, fileStorage);
        assertEquals(6, setup.getIntProperty(Setup.IntField.PLAYER_SIZE).get());
        assertFalse(setup.getBooleanProperty(Setup.BooleanField.FULL_SCREEN).get());
        assertThrows(IllegalArgumentException.class, () -> Setup.IntField.fromString("noSuchSetting"));
    }

    private static String value(List<DBSettings> table, String key) {
        return table.stream().filter(r -> r.getKey().equals(key)).findFirst().orElseThrow().getValue();
    }
}
