/*
 * Checks ProgramFactory.create on a mocked layer repository. Program layers that all sit at
 * position 0 get distinct positions in the order findAll returns them and are saved together. A
 * layer with an unknown program type makes create throw.
 */
package de.sollavan.maestro.programs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.model.database.layer.DBProgramLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProgramFactoryTest {

    @Test
    void programLayersAllAtZeroAreRenumberedInOrder() {
        DBLayer a = program("a", "#text");
        DBLayer b = program("b", "#text");
        DBLayer c = program("c", "#text");
        DBLayerRepository repository = mock(DBLayerRepository.class);
        when(repository.findAll()).thenReturn(List.of(a, b, c));

        // Deep stubs let calls chained on the Context return mocks instead of null. With only
        // #text layers, create returns an empty result.
        assertTrue(new ProgramFactory().create(mock(Context.class, RETURNS_DEEP_STUBS), repository).isEmpty());
        // The first layer gets the highest number: a becomes 2, b becomes 1 and c becomes 0.
        assertEquals(List.of(2, 1, 0), List.of(a.getPosition(), b.getPosition(), c.getPosition()));
        verify(repository).saveAll(List.of(a, b, c));
    }

    @Test
    void anUnknownProgramTypeIsRefused() {
        DBLayerRepository repository = mock(DBLayerRepository.class);
        when(repository.findAll()).thenReturn(List.of(program("x", "Juggling")));
        assertThrows(IllegalArgumentException.class,
                () -> new ProgramFactory().create(mock(Context.class, RETURNS_DEEP_STUBS), repository));
    }

    private static DBLayer program(String id, String type) {
        DBLayer layer = new DBProgramLayer();
        layer.setId(id);
        // The layer type is the simple class name "DBProgramLayer".
        layer.setLayerType(DBProgramLayer.class.getSimpleName());
        layer.setProgramType(type);
        return layer;
    }
}
