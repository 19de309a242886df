/*
 * Wraps a supplier so that the first get runs it and every later get returns the stored result
 * without calling it again.
 */
package de.sollavan.maestro.util;

import java.util.function.Supplier;

public class CachedSupplier<T> implements Supplier<T> {

    private final Supplier<T> supplier;
    private T result;
    /**
     * Tracked apart from result so that a null result is cached as well and the supplier still
     * runs only once.
     */
    private boolean called = false;

    public static <E> CachedSupplier<E> of(Supplier<E> supplier) {
        return new CachedSupplier<>(supplier);
    }

    public CachedSupplier(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        if (!called) {
            result = supplier.get();
            called = true;
        }
        return result;
    }
}
