/*
 * Declares the single factory method that turns a plain boolean into a non-null ConstantPredicate
 * for this predicate family.
 */
package app.predicate;

import kotlin.SinceKotlin;

@SinceKotlin(version = "1.3")
@ExperimentalApi
@kotlin.internal.ContractsDsl
public interface PredicateFactory extends Predicate {

    @ExperimentalApi
    @kotlin.internal.ContractsDsl
    @org.jetbrains.annotations.NotNull
    ConstantPredicate createPredicate(boolean booleanExpression);
}
