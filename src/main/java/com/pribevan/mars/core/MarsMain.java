/*
 * Holds the process-wide entry point that other classes use to reach the current plugin's
 * activity, context and main layout. It also routes outgoing messages through an OperationBase
 * that callers install with SetOperation. Most accessors forward to PluginBase.Instance(), so they
 * reflect whichever plugin is active at the time of the call.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.unreal.UjMarsUnrealPlugin;

public class MarsMain {
    protected static MarsMain instance;
    
    /**
     * Created lazily on first use and then reused for every later call.
     */
    public static MarsMain Instance(){
        if (instance == null) {
            instance = new MarsMain();
        }
        return instance;
    }
    
    public Activity GetActivity(){
        return PluginBase.Instance().GetActivity();
    }
    
    public Context GetContext(){
        return PluginBase.Instance().GetContext();
    }
    
    public PluginBase GetPlugin() {
        return PluginBase.Instance();
    }

    /**
     * Uses exact class equality, so a subclass of any of the three plugin classes falls through
     * and returns PLUGIN_NULL.
     */
    public int GetPluginType()
    {
        if (GetPlugin().getClass().equals(AndroidPlugin.class))
        {
            return OperationBase.PLUGIN_NATIVE;
        }
        else if (GetPlugin().getClass().equals(UjMarsUnrealPlugin.class))
        {
            return OperationBase.PLUGIN_UNREAL;
        }
        else if (GetPlugin().getClass().equals(UnityPlugin.class))
        {
            return OperationBase.PLUGIN_UNITY;
        }
        return OperationBase.PLUGIN_NULL;
    }
    
    private OperationBase operation = null;
    public OperationBase GetOperation(){
        return operation;
    }
    public void SetOperation(OperationBase operation){
        this.operation = operation;
    }
    
    /**
     * Does nothing when no operation has been set, so messages sent before SetOperation are lost.
     */
    public void SendMessage(String msg, String tag, String[] data) {
        if (operation != null) {
            operation.SendMessage(msg, tag, data);
        }
    }

    public void SendMessageWithPlatformId(int outgoingPlatformId, String msg, String[] data) {
        if (operation != null) {
            operation.SendMessageWithPlatformId(outgoingPlatformId, msg, data);
        }
    }

    /**
     * Unlike SendMessage, this calls operation with no null check, so SetOperation must have run
     * first. It passes PLATFORM_EXTENDED_AGENT as the first argument and msg as the second.
     */
    public void SendExtendMessage(String msg, String[] data){
        operation.SendMessage(OperationBase.PLATFORM_EXTENDED_AGENT, msg, data);
    }

    public void SendExtensionPluginMessage(String platformName,String msg,String[] data){
        operation.SendMessageToExtensionPlugin(platformName, msg, data);
    }
    
    // Layout Inflater ----------
    public LayoutInflater LayoutInflater(){
        return  LayoutInflater.from(GetContext());
    }
    /**
     * Inflates with the current plugin context; a non-null root also receives the inflated view as
     * a child.
     */
    public View LayoutInflate(int resource, ViewGroup root){
        return LayoutInflater().inflate(resource, root);
    }
    // --------------------------
    

    public FrameLayout MainLayout(){
        return PluginBase.Instance().MainLayout();
    }

}
