/*
 * Runs one Android runtime-permission request on behalf of the plugin and reports the outcome,
 * then closes itself. onCreate marks PermissionManager.PERMISSION_REQUEST_STATUS as
 * PERMISSION_PROCESSING and asks for the permission or permissions named in the launching intent's extras. onRequestPermissionsResult
 * sorts each answer into granted, denied or permanently denied lists. It sends those lists both to
 * PermissionManager and through MarsMain with a matching code, and onDestroy resets the shared
 * status to PERMISSION_NONE.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionProxyActivity extends Activity {
    /**
     * Rebuilt on every result callback, so they only ever hold the answers from the latest
     * request.
     */
    ArrayList<String> grantedPermissions;
    ArrayList<String> deniedPermissions;
    ArrayList<String> permanentlyDeniedPermissions;
    boolean isNative = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        UjLog.LogInfo("[PermissionProxyActivity] onActivityResult");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays at PERMISSION_PROCESSING for as long as this activity is alive, because only
        // onDestroy sets it back to PERMISSION_NONE.
        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_PROCESSING;

        // The launching intent must carry extras, and a single "permission" string takes priority
        // over a "permissions" array when both are present.
        if (getIntent().getExtras().containsKey("permission")) {
            // REQUEST_ANDROID_PERMISSION is the only code the result handler acts on.
            ActivityCompat.requestPermissions(this, new String[]{getIntent().getExtras().getString("permission")}, PermissionManager.REQUEST_ANDROID_PERMISSION);
        }
        else if (getIntent().getExtras().containsKey("permissions")) {
            String[] permissions = getIntent().getExtras().getStringArray("permissions");
            if (permissions == null) {
                UjLog.LogErr("[PermissionProxyActivity] NG, permissions is null");
                finish();
            }
            else {
                ActivityCompat.requestPermissions(this, permissions, PermissionManager.REQUEST_ANDROID_PERMISSION);
            }
        }
        
        if (getIntent().getExtras().containsKey("IsNative")) {
            isNative = getIntent().getExtras().getBoolean("IsNative");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UjLog.LogWarn("[onRequestPermissionsResult] requested permissions:" + Arrays.toString(permissions) + " , grantResults : " + Arrays.toString(grantResults));
        // Fresh lists on each call keep answers from an earlier callback out of this report.
        grantedPermissions = new ArrayList<>();
        permanentlyDeniedPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        
        if (requestCode == PermissionManager.REQUEST_ANDROID_PERMISSION) {
            // grantResults is read at the same index as permissions, one result per requested
            // name.
            for (int i = 0; i < permissions.length; i++) {
                String perm = permissions[i];
                int result = grantResults[i];
                if (result == PackageManager.PERMISSION_GRANTED) {
                    UjLog.LogInfo("[onRequestPermissionsResult] PermissionManager.REQUEST_ANDROID_PERMISSION :"
                      + perm);
                    grantedPermissions.add(perm);
                } 
                else if (result == PackageManager.PERMISSION_DENIED) {
                    // A denial where the system would no longer show a rationale is counted as
                    // permanent; a denial that still allows a rationale is counted as a plain
                    // denial.
                    boolean showRationale = shouldShowRequestPermissionRationale(perm);
                    if (!showRationale) {
                        permanentlyDeniedPermissions.add(perm);
                    }
                    else {
                        deniedPermissions.add(perm);
                    }
                }
            }

            //grant; an interrupted request delivers empty arrays, which are no grant
            if (permissions.length > 0 && grantedPermissions.size() == permissions.length) {
                String[] grantPermission = new String[grantedPermissions.size()];
                for (int j = 0; j < grantedPermissions.size(); j++) {
                    grantPermission[j] = grantedPermissions.get(j);
                }
                
                PermissionManager.Instance().SendMessageToPermissionManager(
                        PermissionManager.MESSAGE_ONCONFIRM, grantPermission);
                MarsMain.Instance().SendMessage(
                        OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCONFIRM, grantPermission);
            }else {
                
                //reject permanently 
                if (permanentlyDeniedPermissions.size() > 0) {
                    String[] rejectPermissions = new String[permanentlyDeniedPermissions.size()];
                    for (int j = 0; j < permanentlyDeniedPermissions.size(); j++) {
                        rejectPermissions[j] = permanentlyDeniedPermissions.get(j);
                    }

                    PermissionManager.Instance().SendMessageToPermissionManager(
                            PermissionManager.MESSAGE_ONDENIED, rejectPermissions);
                    MarsMain.Instance().SendMessage(
                            OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_USRDENIED, rejectPermissions);
                }

                //reject
                if (deniedPermissions.size() > 0) {
                    String[] rejectPermissions = new String[deniedPermissions.size()];
                    for (int j = 0; j < deniedPermissions.size(); j++) {
                        rejectPermissions[j] = deniedPermissions.get(j);
                    }

                    PermissionManager.Instance().SendMessageToPermissionManager(
                            PermissionManager.MESSAGE_ONCANCEL, rejectPermissions);
                    MarsMain.Instance().SendMessage(
                            OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCANCEL, rejectPermissions);
                }
            }
        }

        // Reached for every request code, so the activity always closes after one result.
        this.finish();
    }
}
