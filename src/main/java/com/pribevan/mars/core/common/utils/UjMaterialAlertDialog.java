/*
 * Builds Material dialogs through one shared instance with a fluent API: a createAlert call makes
 * a new builder with a style looked up by name and stores the callback, the button setters bind
 * listeners to that callback, and show creates and displays the dialog. A button press clears
 * builder, dialog and callback before reporting its ButtonType, while a cancel reports Neutral and
 * clears nothing. Calls must go create, setters, then show; a setter or show after a button press
 * fails because the builder is null.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;

/// <summary>
/// MaterialAlertDialog工具 主要是針對視窗內容的管理
/// 包含開關動作 ButtonCallback設定 內容設定 主題
/// 可以的話盡量使用這個工具 主要是使用Google MaterialAlertDialog內建的設計
/// </summary>
public class UjMaterialAlertDialog {
    private static UjMaterialAlertDialog instance;

    /**
     * Non-null from a create call until a button press; every setter and show dereference it.
     */
    private MaterialAlertDialogBuilder builder = null;
    private AlertDialog dialog = null;
    /**
     * Read when a button is added, not when it is clicked, so each listener keeps the callback
     * that was current at that time.
     */
    private AlertDialogEvent callback = null;

    public static final String DEFAULT_STYLE = "MarsWidget.Light.Dialog";
    public static final String NOCENTER_STYLE = "MarsWidget.Light.Dialog.NoCenter";
    public static final String DANGER_STYLE = "MarsWidget.Light.Dialog.Danger";

    public static UjMaterialAlertDialog getInstance() {
        if (instance == null) {
            instance = new UjMaterialAlertDialog();
        }
        return instance;
    }

    /// 視窗Callback
    public interface AlertDialogEvent {
        void onButtonClick(ButtonType buttonType);
    }

    public enum ButtonType {
        Neutral,
        Negative,
        Positive
    }

    public UjMaterialAlertDialog createAlert(String title, String message, AlertDialogEvent callback) {
        return createAlert(title, message, DEFAULT_STYLE, callback);
    }

    /**
     * Cancel is a Neutral button here, so the callback receives Neutral for cancel, as it does when
     * the dialog is cancelled.
     */
    public UjMaterialAlertDialog createDefaultDialog(String title, String message, AlertDialogEvent callback) {
        return createAlert(title, message, callback).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm")).setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
    }

    public UjMaterialAlertDialog createOnlyConfirmPermissionDialog(String message, AlertDialogEvent callback) {
        return createOnlyConfirmDialog(UjTools.GetStringResource("PermissionError"), message, callback);
    }

    public UjMaterialAlertDialog createPermissionDialog(String message, AlertDialogEvent callback) {
        return createDefaultDialog(UjTools.GetStringResource("PermissionError"), message, callback);
    }

    public UjMaterialAlertDialog createOnlyConfirmDialog(String title, String message, AlertDialogEvent callback) {
        return createAlert(title, message, NOCENTER_STYLE, callback).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
    }

    public UjMaterialAlertDialog createAlert(String title, String message, String styleResource, AlertDialogEvent callback) {
        // The style name is resolved to a resource id through UjTools; the shorter overloads pass
        // DEFAULT_STYLE or NOCENTER_STYLE.
        int styleId = UjTools.GetResourceId("style", styleResource);
        this.callback = callback;
        builder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext(), styleId);
        builder.setTitle(title);
        builder.setMessage(message);
        // Back or a touch outside cancels the dialog, which reaches the callback as Neutral.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Uses the parameter, not the field, so it still fires after a button press has
                // cleared the field.
                callback.onButtonClick(ButtonType.Neutral);
            }
        });
        return this;
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * Re-shows only a dialog that exists but is hidden: after a cancel the dialog is kept and
     * shown again from the kept builder, while after a button press dialog is null and nothing
     * happens.
     */
    public void recreate() {
        if (dialog != null && !isShowing()) {
            show();
        }
    }

    public UjMaterialAlertDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public UjMaterialAlertDialog setIcon(Drawable icon) {
        builder.setIcon(icon);
        return this;
    }

    public UjMaterialAlertDialog setNegativeButton(String text) {
        // Binds the callback stored by the most recent create call, so buttons must be added after
        // it.
        builder.setNegativeButton(text, createButtonListener(callback, ButtonType.Negative));
        return this;
    }

    public UjMaterialAlertDialog setNeutralButton(String text) {
        builder.setNeutralButton(text, createButtonListener(callback, ButtonType.Neutral));
        return this;
    }

    public UjMaterialAlertDialog setPositiveButton(String text) {
        builder.setPositiveButton(text, createButtonListener(callback, ButtonType.Positive));
        return this;
    }

    public void show() {
        // Each call builds a fresh dialog from the current builder and replaces the stored one.
        dialog = builder.create();
        // Copies the activity's system UI visibility onto the dialog window before it is shown.
        dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
    }

    private DialogInterface.OnClickListener createButtonListener(AlertDialogEvent callback, ButtonType buttonType) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing here makes a later recreate do nothing and requires a new create before
                // any setter; the listener still calls the callback captured when the button was
                // added.
                dialog = null;
                builder = null;
                UjMaterialAlertDialog.this.callback = null;
                callback.onButtonClick(buttonType);
            }
        };
    }
}
