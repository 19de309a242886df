package de.sollavan.maestro.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GenderTest {

    @Test
    void storedNamesMapAndAnythingElseIsVarious() {
        assertEquals(Gender.FEMALE, Gender.of("FEMALE"));
        assertEquals(Gender.VARIOUS, Gender.of(null));
        assertEquals(Gender.VARIOUS, Gender.of("unknown"));
    }
}
