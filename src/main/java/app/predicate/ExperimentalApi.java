package app.predicate;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.SinceKotlin;
import kotlin.c1_2;

/**
 * 标记实验性API。
 */
@c1_2
@h3.c_2
@h3.e_2(h3.a_2.BINARY)
@Documented
@Retention(RetentionPolicy.CLASS)
@SinceKotlin(version = "1.3")
public @interface ExperimentalApi {
}
