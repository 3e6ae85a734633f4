package app.predicate;

import kotlin.SinceKotlin;

/**
 * 条件谓词
 */
@SinceKotlin(version = "1.3")
@ExperimentalApi
@kotlin.internal.ContractsDsl
public interface ConditionalPredicate extends Predicate {
}
