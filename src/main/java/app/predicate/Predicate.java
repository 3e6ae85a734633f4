package app.predicate;

import kotlin.SinceKotlin;

/**
 * 谓词
 */
@SinceKotlin(version = "1.3")
@ExperimentalApi
@kotlin.internal.ContractsDsl
public interface Predicate {
}
