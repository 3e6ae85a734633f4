package app.predicate;

import kotlin.SinceKotlin;

@SinceKotlin(version = "1.3")
@ExperimentalApi
@kotlin.internal.b_2
public interface PredicateFactory extends Predicate {

    /**
     * Wraps a plain boolean value as a ConstantPredicate.
     */
    @ExperimentalApi
    @kotlin.internal.b_2
    @w3.d_2
    ConstantPredicate createPredicate(boolean booleanExpression);
}
