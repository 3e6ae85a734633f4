/*
 * Declares an empty final class with no members in the adapter package.
 */
package com.app.store.Adapter;

public final class AdapterStub {
}
