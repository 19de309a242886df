/*
 * Variant whose change check treats doubles within 0.000001 of each other as equal, using Guava's
 * DoubleMath.fuzzyEquals. For example, 1.0 and 1.0000005 count as unchanged, so set skips the
 * setter.
 */
package de.sollavan.maestro.model.database.layer;

import com.google.common.math.DoubleMath;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class DoubleTransformator extends Transformator<Double> {

    DoubleTransformator(String matchKey, Supplier<Double> getter, Consumer<Double> setter) {
        super(matchKey, getter, setter);
    }

    @Override
    public boolean isEqualsFunction(Double getterValue, Double value) {
        double epsilon = 0.000001;
        return DoubleMath.fuzzyEquals(getterValue, value, epsilon);
    }
}
