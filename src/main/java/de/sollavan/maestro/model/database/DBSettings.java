/*
 * Key-value entity for one setting. The key string is the primary key, so saving an existing key
 * replaces its value.
 */
package de.sollavan.maestro.model.database;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * A setting as a key-value pair (table dbsettings).
 */
@Entity
public class DBSettings {

    @Id
    private String key;

    /**
     * Has no default, so an unset value is null.
     */
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
