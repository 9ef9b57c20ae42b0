/*
 * Base for a login platform that initializes lazily. Login runs DoInitialize on the first call,
 * and again after any failed attempt, and calls DoLogin only once initialization has succeeded.
 * NotifyMessageProcess decodes the first argument as an integer message type and passes the
 * remaining arguments to onNotifyMessage.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Arrays;

public abstract class BasePlatform {
    private boolean initialized = false;
    protected int platformId = 0;

    public BasePlatform() { }

    public BasePlatform(int type) {
        platformId = type;
    }

    public boolean Login(Object[] args) {
        if (!initialized) {
            if (!initialize(args))
                return false;
        }

        // DoLogin's result is returned as is. A later failure does not reset initialized.
        return DoLogin(args);
    }

    protected boolean initialize(Object[] args) {
        if (initialized) {
            UjLog.LogWarn("Platform Initialize : Should not come here!");
            // Login checks the flag first, so this branch is reached only by a direct call after
            // initialization has succeeded.
            return false;
        }
        else {
            initialized = DoInitialize(args);
            return initialized;
        }
    }

    protected abstract boolean DoInitialize(Object[] args);
    protected abstract boolean DoLogin(Object[] args);
    protected void onNotifyMessage(String msg, int type, String[] args) {}
    protected void onCreateUjOrder(int error, String userData, String[] orderData) {}

    public void NotifyMessageProcess(String msg, String[] arrayArgs) {
        try {
            // An empty array is ignored. A null array or a non-numeric first element throws a
            // RuntimeException that is caught below, so onNotifyMessage is skipped. Example:
            // {"3","a","b"} gives type 3 and content {"a","b"}.
            if ( arrayArgs.length == 0 )
                return;

            //第一位元放置訊息類型
            int type = Integer.valueOf(arrayArgs[0]);

            //第二個參數開始是內文
            String[] contentArgs = Arrays.copyOfRange(arrayArgs, 1, arrayArgs.length);

            onNotifyMessage(msg, type, contentArgs);
        }
        catch(RuntimeException e) {
            e.printStackTrace();
        }
    }
}
