package app.predicate;

import kotlin.SinceKotlin;

/**
 * 严格谓词
 */
@SinceKotlin(version = "1.3")
@ExperimentalApi
@kotlin.internal.ContractsDsl
public interface StrictPredicate extends PredicateFactory {
}
