/*
 * Declares the app's own FileProvider subclass with no added behavior.
 */
package com.app.store.UI;

import androidx.core.content.FileProvider;

public class StoreFileProvider extends FileProvider {
}
