package de.sollavan.maestro.model;

/**
 * Geschlecht eines Spielers; bestimmt den Gewinner-Begriff.
 */
public enum Gender {
    MALE, FEMALE, VARIOUS;

    /**
     * Unbekannte Werte und null ergeben VARIOUS.
     */
    public static Gender of(String value) {
        if (value != null) {
            for (Gender gender : values()) {
                if (gender.name().equalsIgnoreCase(value.trim())) {
                    return gender;
                }
            }
        }
        return VARIOUS;
    }
}
