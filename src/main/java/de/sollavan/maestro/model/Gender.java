package de.sollavan.maestro.model;

/**
 * A player's gender; it picks the winner's title.
 */
public enum Gender {
    MALE, FEMALE, VARIOUS;

    /**
     * Unknown values and null give VARIOUS.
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
