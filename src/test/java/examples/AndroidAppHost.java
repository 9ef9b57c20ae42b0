/*
 * Acts as the native Android host. onCreate builds an AndroidPlugin on this activity. The three
 * OperationListener callbacks each turn a message into one line that is printed and stored in
 * received, which tests compare with expected lines.
 */
package examples;

import android.app.Activity;
import android.os.Bundle;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A native Android app: its activity creates the plug-in and receives the SDK's messages.
 */
public class AndroidAppHost extends Activity implements OperationListener {
    /**
     * Public and filled in arrival order, so tests read it directly after sending.
     */
    public final List<String> received = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AndroidPlugin(this);
    }

    /**
     * Printing makes the line visible to captureOut, and storing it lets tests assert on it, so
     * each delivery can be checked both ways.
     */
    private void receive(String line) {
        System.out.println("[AndroidApp] " + line);
        received.add(line);
    }

    @Override
    public void OnOperationSendMessageWithPlatformId(int platformId, String msg, String[] args) {
        receive("WithPlatformId " + platformId + " " + msg + " " + Arrays.toString(args));
    }

    @Override
    public void OnOperationSendMessage(String pluginID, String msg, String[] args) {
        receive("SendMessage " + pluginID + " " + msg + " " + Arrays.toString(args));
    }

    @Override
    public void OnOperationSendMessageToPlugin(String pluginID, String msg, String[] args) {
        receive("ToPlugin " + pluginID + " " + msg + " " + Arrays.toString(args));
    }
}
