package app.predicate;

import kotlin.SinceKotlin;

/**
 * 常量谓词
 */
@SinceKotlin(version = "1.3")
@ExperimentalApi
@kotlin.internal.ContractsDsl
public interface ConstantPredicate extends Predicate {
}
