/*
 * updateStringValue reports true only when the value really changes; setting the same colour a
 * second time returns false.
 */
package de.sollavan.maestro.model.database.layer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DBLayerTest {

    @Test
    void onlyChangesCount() {
        DBLayer layer = new DBTextLayer();
        assertTrue(layer.updateStringValue("backgroundColor", "#ff0000"));
        assertFalse(layer.updateStringValue("backgroundColor", "#ff0000"));
    }
}
