/*
 * Holds process-wide settings as public static fields that any code may change at runtime.
 */
package config;

public class Settings {
    public static boolean UNITY_VIEW = false;
    public static boolean Debug_SendErrToServer = true; //異常傳送到server端
    public static int  Debug_Threshold = 2;
    public static boolean ToastSwitch = true;

    public static int SwitchController = 0;


}
