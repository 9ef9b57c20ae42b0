/*
 * Shows toasts through one reused Toast, so a new message replaces the text on screen instead of
 * queuing another toast. On first creation it reaches the toast's private mTN object and its
 * mHandler field through reflection. It then swaps that handler for a wrapper that forwards
 * messages to the old handler but catches exceptions thrown while dispatching them.
 */
package generic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastHelper {
    private static Toast lastToast;
    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, CharSequence text, int duration)
    {
        if (lastToast == null) {
            // The application context is used so the cached toast does not hold on to the first
            // caller's context.
            lastToast = Toast.makeText(context.getApplicationContext(), text, duration);
            hookHandler(lastToast);
        } else {
            // Later calls only change the duration and text of the same toast before showing it
            // again.
            lastToast.setDuration(duration);
            lastToast.setText(text);
        }
        lastToast.show();
    }

    private static void hookHandler(Toast t) {
        try {
            Object tn = tnField.get(t);
            Handler preHandler = (Handler) handlerField.get(tn);
            // Wrap the toast's handler so exceptions while dispatching are caught
            handlerField.set(tn, new HandlerWrapper(preHandler));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static class HandlerWrapper extends Handler {
        private Handler wrapped;
        public HandlerWrapper(Handler preHandler) {
            //抽取原来的 Handler
            wrapped = preHandler;
        }
        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage runs a posted callback or otherwise calls handleMessage,
                // which passes the message to the original handler.
                super.dispatchMessage(msg);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void handleMessage(Message msg) {
            //执行 preHandler 的方法
            wrapped.handleMessage(msg);
        }
    }
}
