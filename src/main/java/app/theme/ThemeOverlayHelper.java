/*
 * Builds a Context that applies a material theme overlay found in a view's attributes or default
 * style, and then applies any explicit theme attribute on top of it. createThemedContext first
 * asks resolveOverlayStyle for the overlay id; when that id is nonzero and the context is not
 * already a ContextThemeWrapper with that same theme id, it wraps the context and then uses
 * resolveThemeStyle to pick android:theme or, failing that, the Material theme attribute. In every
 * other case the input context comes back unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * 覆盖主题辅助类
 */
public class ThemeOverlayHelper
{
    
    /**
     * The order fixes the indexes read in resolveThemeStyle: index 0 is android:theme, index 1 the
     * Material library's theme attribute.
     */
    private static final int[] themeAttrs = {android.R.attr.theme, com.google.android.material.R.attr.theme};
    
    private static final int[] overlayAttrs = {com.google.android.material.R.attr.materialThemeOverlay};
    
    private ThemeOverlayHelper()
    {
    }
    
    @StyleRes
    private static int resolveThemeStyle(@NonNull final Context context, final AttributeSet attrs) {
        // check system namespace attribute first
        final TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        // getResourceId returns the default 0 when the attribute is absent, and 0 means no theme
        // everywhere below.
        final int themeResId = ta.getResourceId(0, 0);
        
        // fallback to check custom namespace attribute
        final int appThemeResId = ta.getResourceId(1, 0);
        // Both values are read before recycle, because a TypedArray must not be used after it is
        // recycled.
        ta.recycle();
        
        // the system attribute has precedence over the custom one
        return themeResId == 0 ? appThemeResId : themeResId;
    }
    
    @StyleRes
    private static int resolveOverlayStyle(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            @AttrRes final int defStyleAttr,
            @StyleRes final int defStyleRes)
    {
        // Unlike resolveThemeStyle, this lookup passes defStyleAttr and defStyleRes, so an overlay
        // that comes only from the default style or the context theme is still found.
        final TypedArray ta = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        final int overlayStyleResId = ta.getResourceId(0, 0);
        ta.recycle();
        return overlayStyleResId;
    }
    
    @NonNull
    public static Context createThemedContext(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            @AttrRes final int defStyleAttr,
            @StyleRes final int defStyleRes)
    {
        final int overlayStyleResId = resolveOverlayStyle(context, attrs, defStyleAttr, defStyleRes);
        // A context that already carries this exact overlay is not wrapped again, so the same
        // overlay is never stacked twice.
        final boolean alreadyCreated = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == overlayStyleResId;
        if (overlayStyleResId != 0 && !alreadyCreated)
        {
            final ContextThemeWrapper tc = new ContextThemeWrapper(context, overlayStyleResId);
            
            // check for theme attribute
            final int themeResId = resolveThemeStyle(context, attrs);
            if (themeResId != 0)
                tc.getTheme().applyStyle(themeResId, true);
            
            return tc;
        }
        
        // Reached when no overlay resolves (id 0) or it is already applied; in that case no theme
        // attribute is applied either.
        return context;
    }
}
