/*
 * Drives the UjAlertDialog and UjMaterialAlertDialog singletons through show, click, dismiss and
 * recreate under a started AndroidAppHost. Each callback is recorded in the shared clicks list.
 * Each step reads the dialog Robolectric saw last and presses a button with clickLatestDialog, so
 * the click runs on the main looper. The test then checks visibility and texts, and compares the
 * full order of callbacks at the end.
 */
package com.pribevan.mars.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import examples.AndroidAppHost;
import examples.HostTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogTest extends HostTest {
    /**
     * Callbacks append here in call order. JUnit builds a new instance for each test method, so
     * each test starts with an empty list.
     */
    private final List<String> clicks = new ArrayList<>();

    /**
     * Robolectric keeps the last shown dialog. The cast expects an appcompat AlertDialog, which is
     * what every dialog opened in these tests is.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void ujAlertDialogConfirmsCancelsAndRecreates() throws Exception {
        AndroidAppHost app = start(AndroidAppHost.class);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.BLUE));
        UjAlertDialog.Event event = new UjAlertDialog.Event() {
            @Override public void OnConfirm() { clicks.add("confirm"); }
            @Override public void OnCancel() { clicks.add("cancel"); }
        };
        UjAlertDialog alert = UjAlertDialog.Instance();

        alert.Create("Update ready", event, UjAlertDialog.Type.ConfirmOnly);
        assertTrue(alert.IsShowing());
        // A zero FLAG_NOT_FOCUSABLE bit means the window takes focus, so it can receive the button
        // presses that follow.
        assertEquals(0, latest().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertEquals("Mars SDK", text(latest(), androidx.appcompat.R.id.alertTitle));
        // ConfirmOnly hides the negative button instead of removing it, so getButton still returns
        // a view and its visibility is GONE.
        assertEquals(View.GONE, latest().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Confirm", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(alert.IsShowing());

        // Without a Type argument the dialog shows a Cancel button, and pressing it adds "cancel"
        // to the list.
        alert.Create("Leave the match?", event);
        assertEquals("Cancel", latest().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);

        alert.Create("Rotate", event, UjAlertDialog.Type.ConfirmOnly);
        AlertDialog first = latest();
        // DoRecreate shows a new dialog with the same message and closes the old one without
        // firing a callback.
        alert.DoRecreate();
        assertNotSame(first, latest());
        assertFalse(first.isShowing());
        assertTrue(alert.IsShowing());
        assertEquals("Rotate", text(latest(), android.R.id.message));
        // DoDismiss closes the dialog without a callback, which is why clicks ends with only two
        // entries.
        alert.DoDismiss();
        assertFalse(alert.IsShowing());
        assertEquals(List.of("confirm", "cancel"), clicks);
    }

    @Test
    public void materialDialogsShowTheirButtonsAndReportTheOneClicked() throws Exception {
        start(AndroidAppHost.class);
        UjMaterialAlertDialog material = UjMaterialAlertDialog.getInstance();
        // Each press records the enum name of the button, so this test expects Neutral, Positive,
        // Negative in that order.
        UjMaterialAlertDialog.AlertDialogEvent event = button -> clicks.add(button.name());

        material.createDefaultDialog("Daily reward", "Collect it now?", event).show();
        assertTrue(material.isShowing());
        // The default dialog puts Cancel on the neutral button, not the negative one.
        Button cancel = latest().getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Cancel", cancel.getText().toString());
        clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(material.isShowing());

        material.createOnlyConfirmPermissionDialog("The camera is needed to scan codes", event).show();
        assertEquals("Permission required", text(latest(), com.google.android.material.R.id.alertTitle));
        // After dismiss, recreate shows the last built permission dialog again, and its positive
        // press is the second recorded click.
        material.dismiss();
        assertFalse(material.isShowing());
        material.recreate();
        assertTrue(material.isShowing());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // createAlert returns the builder, so the caller can add a negative button and make the
        // dialog non-cancelable before show. Pressing Keep reports Negative.
        material.createAlert("Delete account", "This cannot be undone", UjMaterialAlertDialog.DANGER_STYLE, event)
                .setNegativeButton("Keep").setCancelable(false).show();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Neutral", "Positive", "Negative"), clicks);
    }
}
