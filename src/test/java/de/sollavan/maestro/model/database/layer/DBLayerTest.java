package de.sollavan.maestro.model.database.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class DBLayerTest {

    @Test
    void keysMatchIgnoringCaseAndOnlyChangesCount() {
        DBLayer layer = new DBTextLayer();
        assertTrue(layer.updateStringValue("BACKGROUNDCOLOR", "#ff0000"));
        assertEquals(Optional.of("#ff0000"), layer.getStringValue("backgroundColor"));
        assertFalse(layer.updateStringValue("backgroundColor", "#ff0000"));
        assertTrue(layer.updateBooleanValue("LOOP", true));
        assertTrue(layer.isLoop());
        assertTrue(layer.updateDoubleValue("translateX", 12.5));
        assertEquals(Optional.of(12.5), layer.getDoubleValue("translatex"));
    }

    @Test
    void keysWithoutAnEntryAreNeitherReadNorWritten() {
        DBLayer layer = new DBTextLayer();
        assertFalse(layer.updateDoubleValue("speed", 2.0));
        assertEquals(1.0, layer.getSpeed());
        assertFalse(layer.updateStringValue("parentId", "x"));
        assertEquals(Optional.empty(), layer.getStringValue("id"));
        assertEquals(Optional.empty(), layer.getLongValue(null));
    }
}
