package app.predicate;

import kotlin.SinceKotlin;

/**
 * 可选谓词
 */
@SinceKotlin(version = "1.3")
@ExperimentalApi
@kotlin.internal.b_2
public interface OptionalPredicate extends PredicateFactory {
}
