/*
 * Shows one shared confirmation dialog: Create saves the message, callback and button type in the
 * singleton, then builds and shows an AppCompat AlertDialog on the UI thread, titled with the
 * application name and application icon. Each button and a cancel clear the saved fields before
 * calling the matching Event method. DoRecreate re-runs Create with the saved fields, so it only
 * makes sense while the dialog is still showing. DoDismiss and IsShowing act on the last dialog
 * built.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

/// <summary>
/// 訊息確認視窗
/// </summary>
public class UjAlertDialog
{
    /**
     * The last dialog built; each Create replaces it and nothing sets it back to null, so
     * IsShowing is what tells whether one is up.
     */
    private AlertDialog dialog = null;
    private android.app.AlertDialog androidDialog = null;

    /// 視窗顯示資訊內容
    private String message;

    /// 視窗Callback
    private Event callback;

    private Type type;

    /**
     * Created on the first call to Instance, with no locking.
     */
    private static UjAlertDialog instance;

    /// <summary>
    /// 取得實體
    /// </summary>
    public static UjAlertDialog Instance(){
        if (instance == null){
            instance = new UjAlertDialog();
        }
        return instance;
    }

    /// <summary>
    /// 視窗Callback
    /// </summary>
    public interface Event
    {
        void OnConfirm();

        void OnCancel();
    }

    public enum Type
    {
        ConfirmOnly,
        ConfirmWithCancel,
    }

    /// <summary>
    /// 開啟視窗
    /// </summary>
    public void Create(String message, Event callback){
        // Defaults to showing both Confirm and Cancel buttons.
        Create(message,callback,Type.ConfirmWithCancel);
    }

    /// <summary>
    /// 開啟視窗
    /// </summary>
    /// <param name="type">選擇</param>
    public void Create(String message, Event callback, Type type){

        this.message = message;
        this.callback = callback;
        this.type = type;
        // The style is looked up by name at runtime; getIdentifier returns 0 when the package has
        // no style with that name.
        final int styleId = MarsMain.Instance().GetContext().getResources()
                .getIdentifier("UJDialogAppCompatOld", "style",
                MarsMain.Instance().GetContext().getPackageName());
        //取得目前的Activity
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MarsMain.Instance().GetActivity(), styleId);
                // Inside this runnable, message, callback and type are the method parameters, not
                // the fields, so the listeners keep their values after the fields are cleared.
                if (type == Type.ConfirmOnly){
                    builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id){
                            UjAlertDialog.this.message = "";
                            UjAlertDialog.this.callback = null;
                            UjAlertDialog.this.type = null;
                            // The fields are cleared first, yet the call still reaches the
                            // listener because callback here is the captured parameter.
                            callback.OnConfirm();
                        }
                    });
                }
                else if (type == Type.ConfirmWithCancel){
                    builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id){
                            UjAlertDialog.this.message = "";
                            UjAlertDialog.this.callback = null;
                            UjAlertDialog.this.type = null;
                            callback.OnConfirm();
                        }
                    }).setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id){
                            UjAlertDialog.this.message = "";
                            UjAlertDialog.this.callback = null;
                            UjAlertDialog.this.type = null;
                            callback.OnCancel();
                        }
                    });
                }
                // Back or a touch outside cancels, which reports OnCancel just like the Cancel
                // button, even in ConfirmOnly mode where no Cancel button exists.
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UjAlertDialog.this.message = "";
                        UjAlertDialog.this.callback = null;
                        UjAlertDialog.this.type = null;
                        callback.OnCancel();
                    }
                });
                //設定Icon 跟 標題
                try {
                    builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
                    builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                    UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " +
                            MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
                } catch (PackageManager.NameNotFoundException e) {
                    // If the icon lookup fails, the title stays set and the dialog is still built
                    // and shown, only without an icon.
                    e.printStackTrace();
                }
                dialog = builder.create();

                //調整UI效果
                dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // The cutout field exists only from API 28; it lets the dialog window lay out into
                // the cutout area along the short edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                dialog.show();
                // Focus is given back once the dialog is shown with the activity's bar state, so
                // the back key and outside touches reach the dialog.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
    }

    /// <summary>
    /// 關閉已經開啟的視窗
    /// </summary>
    public void DoDismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /// <summary>
    /// 重新建立視窗
    /// </summary>
    public void DoRecreate(){
        // Only a dialog still on screen is rebuilt; after a button or cancel the fields are
        // cleared, so rebuilding then would pass an empty message and a null callback.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            // Posts a fresh build with the saved fields; the dismissed dialog's listeners do not
            // fire here because dismiss is not a cancel.
            Create(message,callback,type);
        }
    }

    /// <summary>
    /// 是否顯示中
    /// </summary>
    public boolean IsShowing(){
        return dialog != null && dialog.isShowing();
    }
}
