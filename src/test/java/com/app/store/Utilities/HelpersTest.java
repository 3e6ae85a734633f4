package com.app.store.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.app.store.Behaviour.storeService;
import com.app.store.StoreTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.theme.ThemeOverlayHelper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void joinWithSemicolon() {
        assertEquals("a;b;", ServiceUtils.joinWithSemicolon(Arrays.asList("a", "b")));
        assertEquals("", ServiceUtils.joinWithSemicolon(null));
    }

    @Test
    public void isServiceRunningLooksAtRunningServices() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assertFalse(ServiceUtils.isServiceRunning(context, storeService.class));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, storeService.class);
        shadowOf(manager).setServices(Collections.singletonList(running));
        assertTrue(ServiceUtils.isServiceRunning(context, storeService.class));
    }

    @Test
    public void createThemedContextAppliesTheOverlay() {
        int overlay = com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dark;
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        Context themed = ThemeOverlayHelper.createThemedContext(context, attrs, 0, 0);
        assertEquals(overlay, ((ContextThemeWrapper) themed).getThemeResId());
        assertSame(themed, ThemeOverlayHelper.createThemedContext(themed, attrs, 0, 0));
        assertSame(context, ThemeOverlayHelper.createThemedContext(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }

    @Test
    public void imageTasksClearTheImageWhenTheLoadFails() throws Exception {
        String url = "http://localhost:8765/files/icons/notes.png";
        ImageView image = new ImageView(context);
        image.setImageDrawable(new ColorDrawable());
        new ImageLoadTask(image).execute(url);
        StoreTestHelper.waitFor(() -> image.getDrawable() == null);

        ImageView target = new ImageView(context);
        target.setImageDrawable(new ColorDrawable());
        ImageView shown = new ImageView(context);
        shown.setVisibility(View.INVISIBLE);
        new ImageLoadVisibleTask(target, shown).execute(url);
        StoreTestHelper.waitFor(() -> target.getDrawable() == null);
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }
}
