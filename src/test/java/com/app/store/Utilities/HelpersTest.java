/*
 * Tests three helpers under Robolectric: joining a list with semicolons, choosing a theme-overlay
 * context from view attributes, and loading an image URL into an ImageView. The image test serves
 * a bundled PNG from a local HTTPS server whose self-signed key is installed as the JVM's default
 * trust, so loads succeed. It then stops that server to force a failed load.
 */
package com.app.store.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.app.store.StoreTestHelper;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.theme.ThemeOverlayHelper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void joinWithSemicolon() {
        // Every item is followed by a semicolon, the last included, so two items give "a;b;", and
        // a null list gives the empty string.
        assertEquals("a;b;", ServiceUtils.joinWithSemicolon(Arrays.asList("a", "b")));
        assertEquals("", ServiceUtils.joinWithSemicolon(null));
    }

    @Test
    public void createThemedContextAppliesTheOverlay() {
        int overlay = com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dark;
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        Context themed = ThemeOverlayHelper.createThemedContext(context, attrs, 0, 0);
        assertEquals(overlay, ((ContextThemeWrapper) themed).getThemeResId());
        // A context that already carries the overlay comes back as the same object rather than
        // being wrapped again, and with no overlay attribute the original context is returned.
        assertSame(themed, ThemeOverlayHelper.createThemedContext(themed, attrs, 0, 0));
        assertSame(context, ThemeOverlayHelper.createThemedContext(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }

    /**
     * Serves an icon over https with a new self-signed key, which this host trusts, as a device
     * trusts the store's certificate.
     */
    private static HttpsServer iconServer() throws Exception {
        File keys = new File(Files.createTempDirectory("tls").toFile(), "keys.p12");
        char[] password = "secret".toCharArray();
        // keytool runs as a separate process, and waitFor makes sure the keystore file is written
        // before it is loaded; the SAN entry lets hostname checks pass for the "localhost" URL.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
                "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost")
                .start().waitFor();
        // One keystore feeds both the key managers, so the server presents this key, and the trust
        // managers, so clients accept it.
        KeyStore store = KeyStore.getInstance(keys, password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Becomes the default for HttpsURLConnection instances created afterwards in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        byte[] png = Files.readAllBytes(new File("stubs/server/files/icons/notes.png").toPath());
        // Port 0 takes any free port, read back later through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return server;
    }

    // The JDK's own TLS serves and fetches the icon here, so Robolectric's Conscrypt provider is left out.
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void imageTasksShowTheImageOrClearItWhenTheLoadFails() throws Exception {
        HttpsServer server = iconServer();
        String url = "https://localhost:" + server.getAddress().getPort() + "/icon.png";
        ImageView image = new ImageView(context);
        // The task runs asynchronously, so the test polls for the bitmap instead of asserting at
        // once.
        new ImageLoadTask(image).execute(url);
        StoreTestHelper.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        ImageView target = new ImageView(context);
        ImageView shown = new ImageView(context);
        shown.setVisibility(View.INVISIBLE);
        new ImageLoadVisibleTask(target, shown).execute(url);
        StoreTestHelper.waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertTrue(target.getDrawable() instanceof BitmapDrawable);
        // Stopping the server only after both successful loads makes the next request fail.
        server.stop(0);

        // A placeholder is set first, so a null drawable afterwards shows the failed load cleared
        // the image.
        image.setImageDrawable(new ColorDrawable());
        new ImageLoadTask(image).execute(url);
        StoreTestHelper.waitFor(() -> image.getDrawable() == null);
    }
}
