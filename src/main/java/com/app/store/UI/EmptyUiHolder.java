/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.app.store.UI;

public final class EmptyUiHolder {
}
