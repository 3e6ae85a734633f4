/*
 * Small static helpers: one checks whether a service class is among the running services, the
 * other joins strings with semicolons.
 */
package com.app.store.Utilities;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils
{
    public static boolean isServiceRunning(Context context, Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE))
        {
            // Matches on the fully qualified class name.
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends ";" after every element, last included: ["a","b"] gives "a;b;". A null or empty list
     * gives "".
     */
    public static String joinWithSemicolon(List<String> list)
    {
        String result = "";

        if(list != null)
        {
            for (String str : list) {
                result = result + str + ";";
            }
        }

        return result;
    }
}
