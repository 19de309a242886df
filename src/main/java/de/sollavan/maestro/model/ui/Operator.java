/*
 * Integer comparison predicates that can be chosen by name. byName ignores case and accepts
 * "LOWER" and "GREATER" as aliases. Any unknown name gives EQUALS, while a null name throws
 * NullPointerException at toUpperCase.
 */
package de.sollavan.maestro.model.ui;

public interface Operator
{
    Operator EQUALS = (i1, i2) -> i1 == i2;
    Operator NOT_EQUALS = (i1, i2) -> i1 != i2;
    Operator LOWER_THEN = (i1, i2) -> i1 < i2;
    Operator GREATER_THEN = (i1, i2) -> i1 > i2;

    /**
     * i1 is the left operand, so LOWER_THEN.match(2, 5) is true.
     */
    boolean match(int i1, int i2);

    public static Operator byName(String name)
    {
        switch (name.toUpperCase())
        {
        case "EQUALS":
            return EQUALS;

        case "NOT_EQUALS":
            return NOT_EQUALS;

        case "LOWER_THEN":
            return LOWER_THEN;

        case "LOWER":
            return LOWER_THEN;

        case "GREATER_THEN":
            return GREATER_THEN;

        case "GREATER":
            return GREATER_THEN;

        }

        return EQUALS;
    }
}
