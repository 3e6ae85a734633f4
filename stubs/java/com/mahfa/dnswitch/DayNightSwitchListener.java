// Stand-in for the DayNightSwitch library's listener (com.mahfa.dnswitch.DayNightSwitchListener).
package com.mahfa.dnswitch;

public interface DayNightSwitchListener {
    void onSwitch(boolean isNight);
}
