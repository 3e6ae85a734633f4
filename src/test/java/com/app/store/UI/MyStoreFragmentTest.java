/*
 * Robolectric test that opens the My Store tab from MainActivity and checks its WebView. It checks
 * that JavaScript is on, which URL was loaded, and that the installed client keeps in-site links
 * inside the view. setUp signs in first, and tearDown destroys the activity the test built.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.store.R;
import com.app.store.StoreTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.storage.MyStoreWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class MyStoreFragmentTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.newProcess();
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();
        StoreTestHelper.signIn();
    }

    @After
    public void tearDown() {
        // The test assigns controller; tearDown has no null check.
        controller.pause().stop().destroy();
    }

    @Test
    public void showsPageWithJavaScriptAndKeepsLinksInside() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.nav_mystore).performClick();
        // Idling runs the fragment transaction the tab click queued, so the container holds
        // MyStoreFragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyStoreFragment);

        WebView webView = main.findViewById(R.id.webview);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The shadow records the last URL passed to load, so this checks the address the fragment
        // opened.
        assertEquals("https://mystore.example", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client instanceof MyStoreWebViewClient);
        // false from shouldOverrideUrlLoading means the WebView loads the link itself rather than
        // handing it to another app.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://mystore.example/apps"));
    }
}
