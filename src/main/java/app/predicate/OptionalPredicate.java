package app.predicate;

import kotlin.SinceKotlin;

/**
 * 可选谓词
 */
@SinceKotlin(version = "1.3")
@ExperimentalApi
@kotlin.internal.ContractsDsl
public interface OptionalPredicate extends PredicateFactory {
}
