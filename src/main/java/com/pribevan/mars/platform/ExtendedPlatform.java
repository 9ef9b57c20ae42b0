/*
 * Routes messages for extended login platforms by agent ID. The constructor maps four IDs to
 * public forwarding methods found by reflection. DoMessageProcess treats the first array element
 * as the message name and the rest as its arguments, then invokes the mapped method on the shared
 * instance. Each forwarding method hands the message to its static PassMessage receiver only when
 * one has been assigned. Every exception in dispatch is caught and printed, so an unknown ID or a
 * missing receiver never reaches the caller.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.plugin.OperationBase;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtendedPlatform {
    public interface PassMessage {
        void DoPass(String msg, String[] args);
    }

    private static ExtendedPlatform instance = null;

    /**
     * Static receivers assigned from outside. While one is null, its platform's messages are
     * dropped.
     */
    public static PassMessage OneStorePassMessage;
    public static PassMessage DMMPassMessage;
    public static PassMessage PGSPassMessage;
    public static PassMessage ErolabsMessage;

    public static ExtendedPlatform Instance() {
        if( instance == null )
            instance = new ExtendedPlatform();
        return instance;
    }

    //@{ 對應PLATFORM_ID的處理方式
    private Map<String, Method> methods = Collections.synchronizedMap(new HashMap<String, Method>());
    //@} 對應PLATFORM_ID的處理方式

    public ExtendedPlatform() {
        //@{ 註冊各平台的訊息傳遞方法
        try {
            // If any getMethod call fails, the registrations after it are skipped, because all
            // four share one try block.
            methods.put(OperationBase.EXTENDED_PLATFORM_ONE_STORE_AGENT, getClass().getMethod("MsgPassToOneStore", String.class, String[].class));
            methods.put(OperationBase.EXTENDED_PLATFORM_DMM_AGENT, getClass().getMethod("MsgPassToDMM", String.class, String[].class));
            methods.put(OperationBase.EXTENDED_PLATFORM_PGS_AGENT, getClass().getMethod("MsgPassToPGS", String.class, String[].class));
            methods.put(OperationBase.EXTENDED_PLATFORM_EROLABS_AGENT, getClass().getMethod("MsgPassToErolabs", String.class, String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        //@} 註冊各平台的訊息傳遞方法
    }

    // 執行對應的傳遞訊息方式
    public void DoMessageProcess(String agentId, String[] arrayArgs) {
        try {
            // Example: {"login","x","y"} sends msg "login" with args {"x","y"}, and {"login"}
            // sends an empty array. An empty input throws ArrayIndexOutOfBoundsException, and an
            // unmapped agentId gives a null Method; both are caught below.
            String msg = arrayArgs[0];
            if ( arrayArgs.length >= 2 ) {
                String[] args = new String[arrayArgs.length - 1];
                for (int i = 1; i < arrayArgs.length; i++)
                    args[i - 1] = arrayArgs[i];

                methods.get(agentId).invoke(Instance(), msg, args);
            }
            else {
                methods.get(agentId).invoke(Instance(), msg, new String[0]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void MsgPassToOneStore(String msg, String[] arrayArgs) {
        if (OneStorePassMessage != null)
            OneStorePassMessage.DoPass(msg, arrayArgs);
    }

    public void MsgPassToDMM(String msg, String[] arrayArgs) {
        if (DMMPassMessage != null)
            DMMPassMessage.DoPass(msg, arrayArgs);
    }

    public void MsgPassToPGS(String msg, String[] arrayArgs) {
        if (PGSPassMessage != null)
            PGSPassMessage.DoPass(msg, arrayArgs);
    }

    public void MsgPassToErolabs(String msg, String[] arrayArgs) {
        if (ErolabsMessage != null)
            ErolabsMessage.DoPass(msg, arrayArgs);
    }


    public boolean isRegister(int userType)
    {
        // True only for the ONE_STORE user type and only while a OneStore receiver is assigned.
        return userType == MarsDefines.Platform.ONE_STORE && OneStorePassMessage != null;
    }

    /**
     * Returns false for every user type.
     */
    public boolean isBind(int userType)
    {
        return false;
    }
}
