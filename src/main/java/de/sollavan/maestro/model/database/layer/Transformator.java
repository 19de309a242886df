/*
 * Binds a property key to a getter and setter and offers lookup and update across a list of such
 * bindings. updateValue asks every entry to set the value. An entry acts only when its key
 * matches, ignoring case, and its current value differs, so the returned flag tells whether any
 * field changed. getValue returns the first matching entry's current value.
 */
package de.sollavan.maestro.model.database.layer;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Binds a property key (case-insensitive) to a getter and setter pair.
 */
public class Transformator<T> {
    private final String matchKey;

    private final Supplier<T> getter;

    private final Consumer<T> setter;

    Transformator(String matchKey, Supplier<T> getter, Consumer<T> setter) {
        this.matchKey = matchKey;
        this.getter = getter;
        this.setter = setter;
    }

    public boolean set(String key, T value) {
        // The getter runs before the setter so the old and new values can be compared; equal
        // values skip the setter and return false.
        if (isMatch(key) && !isEqualsFunction(this.getter.get(), value)) {
            this.setter.accept(value);
            return true;
        }
        return false;
    }

    public boolean isEqualsFunction(T getterValue, T value) {
        return Objects.equals(getterValue, value);
    }

    public boolean isMatch(String key) {
        return (matchKey.equalsIgnoreCase(key));
    }

    public Optional<T> get(String key) {
        if (isMatch(key)) {
            // A matching key with no getter throws IllegalArgumentException, and a null result
            // from the getter becomes an empty Optional.
            if (this.getter == null) {
                throw new IllegalArgumentException(" kein getter für key gefunden " + key);
            }
            return Optional.ofNullable(this.getter.get());
        }
        return Optional.empty();
    }

    public static <T> boolean updateValue(List<Transformator<T>> transformators, String key, T value) {
        boolean changed = false;
        // Every entry is visited rather than stopping at the first match, so all entries sharing a
        // key are updated.
        for (Transformator<T> transformator : transformators) {
            changed |= transformator.set(key, value);
        }
        return changed;
    }

    public static <T> Optional<T> getValue(List<Transformator<T>> transformators, String key) {
        for (Transformator<T> transformator : transformators) {
            if (transformator.isMatch(key)) {
                return transformator.get(key);
            }
        }
        return Optional.empty();
    }
}
