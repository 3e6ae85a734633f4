/*
 * Holds string constants naming actions, each a fixed label such as Get_Apps or Show_Notification,
 * kept in one place so code that sends and handles these actions can share the same values.
 */
package com.app.store.Utilities;

public class ActionNames
{
    public static String getHomeAppsAction = "Get_Home_Apps";
    public static String getAppsAction = "Get_Apps";
    public static String getNewsAction = "Get_News";
    public static String getImagesAction = "Get_Images";
    public static String getUpdatesAction = "Get_Updates";
    public static String showHomeMsgAction = "Show_Home_Msg";
    public static String showHomeFragmentAction = "Show_Home_Fragment";
    public static String showAppsFragmentMsgAction = "Show_Apps_Fragment_Msg";
    public static String showAppsFragmentAction = "Show_Apps_Fragment";
    public static String showNotificationAction = "Show_Notification";
}
