/*
 * Routes Android runtime permission requests: each permission must be declared in the manifest,
 * and any that are not yet granted are passed to PermissionProxyActivity, optionally after a
 * confirmation dialog. Granted requests are reported at once. Results arrive either as string
 * codes through DoMessageProcess or as int codes through SendMessageToPermissionManager. These
 * post a Message to a Handler, which picks an entry of the processors array by message.what and
 * forwards it to the shared static callback object. The activity and the callbacks are static and
 * shared by every request, so a new request with callbacks replaces those of any earlier request
 * still waiting for its result.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {
    /**
     * Sizes the processors array, which handleMessage indexes directly by message.what. It must
     * stay larger than the highest MESSAGE_ code (2), or dispatch runs past the end of the array.
     */
    private static int processorCount = 3;

    public static final int PERMISSION_NONE = 0;        //未請求授權
    public static final int PERMISSION_PREPARE = 1;     //準備開始授權
    public static final int PERMISSION_PROCESSING = 2;  //授權中
    public static final int PERMISSION_EXIST = 3;
    public static final int PERMISSION_DENIE = 4;
    public static final int PERMISSION_CANCEL = 5;      //授權請求中取消

    public static final int REQUEST_ANDROID_PERMISSION = 1;

    public static int PERMISSION_REQUEST_STATUS = PERMISSION_NONE;

    /**
     * Used by CheckPermission and the request methods to check grants and launch the proxy
     * activity. It must be non-null before any of them runs.
     */
    private static Activity activity;

    /**
     * Shared by every request: the methods that take callbacks overwrite it, while
     * RequestPermission(String) and RequestPermissions(String[]) leave whatever an earlier request
     * stored.
     */
    private static PermissionRequestCallbacks currentCallbacks;


    private static PermissionManager instance;

    private final ManagerHandler handler;

    public interface PermissionRequestCallbacks{
        void onDenied(String[] permissions);
        void onConfirm(String[] permissions);
        void onCancel(String[] permissions);
    }

    /**
     * Creates a logging-only fallback when no callbacks are set, so the processors always have an
     * object to call. Passing null callbacks to a request clears the field, and the next result
     * then reaches this fallback.
     */
    public static PermissionRequestCallbacks GetCallback(){
        if(currentCallbacks == null)
        {
            currentCallbacks = new PermissionRequestCallbacks() {
                @Override
                public void onDenied(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnDenied not Overrided");
                }

                @Override
                public void onConfirm(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnConfirm not Overrided");
                }

                @Override
                public void onCancel(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnCancel not Overrided");
                }
            };
        }
        return currentCallbacks;
    }

    /**
     * The instance is created only on the first call and reused afterwards.
     */
    public static PermissionManager Instance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        // Taken again on every call, so a recreated activity replaces the one that was destroyed.
        activity = MarsMain.Instance().GetActivity();
        return instance;
    }

    //——————— Message ——————————————————————————

    // 權限請求時 請求權限可能存在或不存在 不存在時藉由 Activity 請求權限彈窗 並請求結果的訊息
    public static final String PERMISSION_MSG_ONCANCEL = "0";   //取消授權
    public static final String PERMISSION_MSG_ONCONFIRM = "1";  //已授權或玩家授權成功
    public static final String PERMISSION_MSG_USRDENIED = "2";  //玩家取消授權
    //------------------------------------------------------

    public static final int MESSAGE_ONCANCEL = 0;
    public static final int MESSAGE_ONCONFIRM = 1;
    public static final int MESSAGE_ONDENIED = 2;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * manager, so every callback runs on that thread, after the sending call has returned.
     */
    private static class ManagerHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the manager alive; if it has been
         * collected, pending results are dropped.
         */
        private final WeakReference<PermissionManager> managerRef;

        public ManagerHandler(PermissionManager manager) {
            managerRef = new WeakReference<PermissionManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            PermissionManager manager = managerRef.get();
            if (manager == null) return;

            PermissionMessage message = (PermissionMessage)msg.obj;
            // msg.what must be 0 to 2 and msg.obj a PermissionMessage;
            // SendMessageToPermissionManager builds messages of exactly that form.
            manager.processors[msg.what].process(message);
        }
    }

    /**
     * An inner class, so it can only be created through a PermissionManager instance; it keeps the
     * given array reference as is.
     */
    public class PermissionMessage {
        private String[] permissions;

        public PermissionMessage(String[] permissions ) {
            this.permissions = permissions;
        }

        public String[] getPermissions() {
            return permissions;
        }
    }

    //——————— Process ——————————————————————————
    public PermissionManager() {
        // The activity is captured here and again on each Instance() call; checks and launches use
        // it.
        activity = MarsMain.Instance().GetActivity();
        // Field initializers run before this constructor body, so the four processor fields are
        // already set when they are placed in the array.
        handler = new ManagerHandler(this);
        processors = new MessageProcessor[PermissionManager.processorCount];

        // Every slot gets the error-logging default first, so any slot without a specific
        // processor reports that instead of holding null. With a count of 3, the three assignments
        // below replace all of them.
        for (int i = 0; i < PermissionManager.processorCount; i++) {
            processors[i] = defaultProcessor;
        }

        // Each index equals its MESSAGE_ code; for example, what = 0 (MESSAGE_ONCANCEL) reaches
        // cancelProcessor and then onCancel.
        processors[MESSAGE_ONCONFIRM] = confirmProcessor;
        processors[MESSAGE_ONCANCEL] = cancelProcessor;
        processors[MESSAGE_ONDENIED] = deniedProcessor;
    }

    public interface MessageProcessor {
        public void process(PermissionMessage msg);
    }

    protected MessageProcessor[] processors;

    protected MessageProcessor defaultProcessor = new MessageProcessor() {
        public void process(PermissionMessage msg) {
            UjLog.LogErr("You should override PermissionProcesser!");
        }
    };

    MessageProcessor confirmProcessor = new MessageProcessor() {
        public void process(PermissionMessage msg) {
            GetCallback().onConfirm(msg.getPermissions());
        }
    };

    MessageProcessor cancelProcessor = new MessageProcessor() {
        public void process(PermissionMessage msg) {
            GetCallback().onCancel(msg.getPermissions());
        }
    };

    MessageProcessor deniedProcessor = new MessageProcessor() {
        public void process(PermissionMessage msg) {
            GetCallback().onDenied(msg.getPermissions());
        }
    };

    /**
     * Translates the string result codes into handler codes: "1" maps to MESSAGE_ONCONFIRM, "0" to
     * MESSAGE_ONCANCEL and "2" to MESSAGE_ONDENIED. For example, "2" ends in onDenied. Any other
     * string is only logged and no callback fires. It posts through Instance(), not this, so the
     * singleton's handler delivers the message.
     */
    public void DoMessageProcess(String callMsg, String[] permissions){
        switch (callMsg){
            case PERMISSION_MSG_ONCONFIRM:
                Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM, permissions);
                break;
            case PERMISSION_MSG_ONCANCEL:
                Instance().SendMessageToPermissionManager(MESSAGE_ONCANCEL, permissions);
                break;
            case PERMISSION_MSG_USRDENIED:
                Instance().SendMessageToPermissionManager(MESSAGE_ONDENIED, permissions);
                break;
            default:
                UjLog.LogErr("PermissionProocess DoMessage msg:" + callMsg +" , not defined");
                break;
        }
    }

    public Handler GetHandler() {
        return handler;
    }



    // 檢查權限是否存在
    public boolean CheckPermission(String permission) {
        // Checks against the static activity, so it reflects the grant state of the activity that
        // was current when Instance() last ran.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission that is missing from the manifest (logged and toasted) or not
     * granted, and returns false. An empty array returns true.
     */
    public boolean CheckPermissions(String[] permissions){
        for (String permission : permissions) {
            if(!PermissionInManifest(permission)){
                UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
                return false;
            }
            else
            {
                if(!CheckPermission(permission))
                    return false;
            }
        }
        return true;
    }

    // 確認毛選求權限是否在 manifest中
    public boolean PermissionInManifest(String permission)
    {
        // GET_PERMISSIONS fills requestedPermissions with the names declared in the manifest;
        // matching is an exact string comparison.
        try {
            PackageManager packageManager = MarsMain.Instance().GetContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(MarsMain.Instance().GetContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            // An app that declares no permissions yields null here, so every lookup returns false.
            if (permissions != null) {
                for (String p : permissions){
                    if(p.equals(permission))
                        return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as the package lookup throwing, is printed and the permission is
            // treated as undeclared.
            e.printStackTrace();
        }

        return false;
    }

    // 開啟 user 授權設定
    public void OpenPermissionSetting() {
        // This uses MarsMain's current activity, the same one Instance() last captured.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI makes the settings screen open this app's details page; the result
        // comes back under REQUEST_ANDROID_PERMISSION.
        intent.setData(Uri.fromParts("package",MarsMain.Instance().GetActivity().getPackageName(),null));
        MarsMain.Instance().GetActivity().startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
    }

    // 單一請求
    public void RequestPermission(String permission) {
        // An undeclared permission ends the request with no callback and no result message, only a
        // log line and a toast.
        if(!PermissionInManifest(permission)){
            UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
            return;
        }

        if (!CheckPermission(permission)) {
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            // The single-permission extra is named "permission", while the multi-permission
            // requests use "permissions" with an array.
            intent.putExtra("permission", permission);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE );
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        } else {
            // Already granted: the confirm string code goes to MarsMain addressed to the
            // permission agent, rather than straight to this handler.
            MarsMain.Instance().SendMessage(
                OperationBase.PERMISSIONMANARGER_AGENT,
                PERMISSION_MSG_ONCONFIRM,
                new String[] {permission}
            );
        }
    }

    // 單一請求 並指定 callback
    public void RequestPermission(String permission, PermissionRequestCallbacks callbacks) {
        if(!PermissionInManifest(permission)){
            UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
            return;
        }
        // Set only after the manifest check passes, so a failed check keeps the previous
        // callbacks.
        currentCallbacks = callbacks;

        if (!CheckPermission(permission)) {
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            UjLog.LogErr(permission);
            intent.putExtra("permission", permission);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE );
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        } else {
            MarsMain.Instance().SendMessage(
                    OperationBase.PERMISSIONMANARGER_AGENT,
                    PERMISSION_MSG_ONCONFIRM,
                    new String[] {permission}
            );
        }
    }

    // 單一請求 並指定 dialog
    public void RequestPermissionByDialog(final String permission, String message, PermissionRequestCallbacks callbacks) {
        if(!PermissionInManifest(permission)){
            UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
            return;
        }
        currentCallbacks = callbacks;

        // The dialog is shown only when the permission is missing; a granted permission confirms
        // through the handler without showing any UI.
        if (!CheckPermission(permission)) {
            UjLog.LogInfo("[RequestPermissionByDialog] Need Request Permission (shouldShow): " + permission);

            UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onButtonClick(UjMaterialAlertDialog.ButtonType button) {
                    if (button == UjMaterialAlertDialog.ButtonType.Positive )
                    {
                        Intent intent = new Intent(activity, PermissionProxyActivity.class);
                        intent.putExtra("permission", permission);
                        // Unlike the plain request, the dialog path always sends IsNative as true,
                        // whatever the plugin type.
                        intent.putExtra("IsNative", true);
                        activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
                    } else {
                        // Any button other than Positive reports a cancel for this single
                        // permission.
                        Instance().SendMessageToPermissionManager(MESSAGE_ONCANCEL, new String[]{permission});
                    }
                }
            };

            UjMaterialAlertDialog.getInstance().createPermissionDialog(message, dialogEvent).show();
        } else {
            Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM, new String[]{permission});
        }
    }

    // 多重請求
    public void RequestPermissions(String[] permissions)
    {
        // Collects only the permissions not yet granted; these are what the proxy activity
        // receives.
        ArrayList<String> needPermission = new ArrayList<String>();
        for (String permission : permissions) {
            if(!PermissionInManifest(permission)){
                UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
                // One undeclared permission aborts the whole request: no intent, no callback, even
                // when the others are valid.
                return;
            }
            else
            {
                if(!CheckPermission(permission)) {
                    needPermission.add(permission);
                }
            }
        }

        // Example: for [CAMERA, RECORD_AUDIO] with CAMERA granted, the proxy gets [RECORD_AUDIO].
        // An empty input array leaves the list empty and goes straight to confirm.
        if (needPermission.size() > 0) {
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            intent.putExtra("permissions", needPermission.toArray(new String[0]));
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE );
            activity.startActivityForResult(intent,REQUEST_ANDROID_PERMISSION);
        } else {
            // The confirm reports the full input array, not the collected list, since every entry
            // is already granted.
            MarsMain.Instance().SendMessage(
                    OperationBase.PERMISSIONMANARGER_AGENT,
                    PERMISSION_MSG_ONCONFIRM,
                    permissions
            );
        }
    }

    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks callbacks) {
        // IsNative is true only when the plugin type is PLUGIN_NATIVE.
        RequestPermissions(permissions, callbacks, MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE );
    }

    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks callbacks, boolean IsNative)
    {
        ArrayList<String> needPermission = new ArrayList<String>();
        // Stored before the manifest loop, so unlike the single request, an aborted request still
        // replaces the earlier callbacks.
        currentCallbacks = callbacks;
        for (String permission : permissions) {
            if(!PermissionInManifest(permission)){
                UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
                return;
            }
            else
            {
                if(!CheckPermission(permission)) {
                    needPermission.add(permission);
                }
            }
        }

        if (needPermission.size() > 0) {
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            intent.putExtra("permissions", needPermission.toArray(new String[0]));
            intent.putExtra("IsNative", IsNative);
            activity.startActivityForResult(intent,REQUEST_ANDROID_PERMISSION);
        } else {
            MarsMain.Instance().SendMessage(
                    OperationBase.PERMISSIONMANARGER_AGENT,
                    PERMISSION_MSG_ONCONFIRM,
                    permissions
            );
        }
    }

    public void RequestPermissionsByDialog(final String[] permissions, String message, PermissionRequestCallbacks callbacks) {
        // Final so the dialog's anonymous listener can read it when a button is clicked.
        final ArrayList<String> needPermission = new ArrayList<String>();
        // Like the other multi-permission request with callbacks, this replaces the callbacks
        // before any manifest check.
        currentCallbacks = callbacks;

        UjLog.LogInfo("[RequestPermissionsByDialog] CheckPermission : "+ Arrays.toString(permissions));
        for (String permission : permissions) {
            if (!PermissionInManifest(permission)) {
                UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
                return;
            } else {
                if (!CheckPermission(permission)) {
                    needPermission.add(permission);
                }
            }
        }

        if (needPermission.size() > 0) {
            UjLog.LogInfo("[RequestPermissionsByDialog]Need Request Permission (shouldShow): " + needPermission.toString());

            UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onButtonClick(UjMaterialAlertDialog.ButtonType button) {
                    // Only the positive button starts the proxy activity. Any other button, or
                    // cancelling the dialog, ends the flow with onCancel for the permissions asked.
                    if (button == UjMaterialAlertDialog.ButtonType.Positive )
                    {
                        Intent intent = new Intent(activity, PermissionProxyActivity.class);
                        intent.putExtra("permissions", needPermission.toArray(new String[0]));
                        intent.putExtra("IsNative", true);
                        activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
                    } else {
                        // The cancel lists only the permissions that still needed granting, while
                        // the confirm path below passes the whole input array.
                        Instance().SendMessageToPermissionManager(MESSAGE_ONCANCEL, needPermission.toArray(new String[0]));
                    }
                }
            };

            UjMaterialAlertDialog.getInstance().createPermissionDialog(message, dialogEvent).show();
        } else {
            // All requested permissions are already granted, so no dialog is shown and confirm
            // goes through the handler.
            Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM, permissions);
        }
    }

    public void SendMessageToPermissionManager(int what, String[] permissions) {
        PermissionMessage msg = new PermissionMessage(permissions);
        // obtainMessage takes a pooled Message aimed at this handler with what and obj set;
        // sendToTarget queues it, so the processor runs on a later pass of the handler's looper.
        Message message = GetHandler().obtainMessage(what, msg);
        message.sendToTarget();
    }
}
