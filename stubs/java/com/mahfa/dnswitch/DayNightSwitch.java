// Stand-in for the DayNightSwitch library's animated switch (com.mahfa.dnswitch.DayNightSwitch):
// a plain view whose background is dark navy at night and light yellow by day; a tap toggles it.
package com.mahfa.dnswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DayNightSwitch extends View {
    private static final int NIGHT_COLOR = 0xFF1B2140;
    private static final int DAY_COLOR = 0xFFFFF6D5;

    private boolean isNight = false;
    private DayNightSwitchListener listener;

    public DayNightSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(DAY_COLOR);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setIsNight(!isNight, true);
                if (listener != null)
                    listener.onSwitch(isNight);
            }
        });
    }

    public void setListener(DayNightSwitchListener listener) {
        this.listener = listener;
    }

    // The animation length; this stand-in does not animate, so there is nothing to keep.
    public void setDuration(int duration) {
    }

    // Sets the state without telling the listener.
    public void setIsNight(boolean isNight, boolean animate) {
        this.isNight = isNight;
        setBackgroundColor(isNight ? NIGHT_COLOR : DAY_COLOR);
    }
}
