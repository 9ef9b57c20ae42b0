/*
 * Base Android host for the plugin. The constructor stores itself as the process-wide instance,
 * creates a full-screen FrameLayout and fills a 256-entry processor table. It then, on the UI
 * thread, registers lifecycle tracking, runs InitInstances, attaches the layout and creates a
 * main-looper Handler. SendMessageToPlugin wraps the arguments in MessageData and posts them to
 * that Handler, which dispatches on the integer code to the processor at that index; entries left
 * at the default only log an error. _syncLock guards the UI-thread setup and is notified when it
 * ends. As a lifecycle observer, the class mirrors resume and pause into window-focus changes.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import config.Settings;
import message.MessageData;
import inner.ActivityTracker;
import inner.CrashHandler;
import inner.ProcessLifecycleTracker;

public class PluginBase implements DefaultLifecycleObserver {
	/**
	 * Set by each constructor call, so a later PluginBase replaces the earlier one for every
	 * caller of Instance().
	 */
	private static PluginBase _instance;
	
	private Activity _mainActivity = null;
	private FrameLayout _mainlayout = null;
	/**
	 * Held during the UI-thread setup and notified once _handler exists. Code that needs the
	 * handler can wait on GetSyncLock().
	 */
	protected final Object _syncLock = new Object();
	private int _frameID = 0;
	private boolean mIsForeground = false;

	/**
	 * 取得實體物件
	 * @return 實體物件
	 */
	public static PluginBase Instance() {
		return _instance;
	}
	
	// 取得安卓環境 : Activity
	public Activity GetActivity() {
		if (_mainActivity == null)
			throw new NullPointerException("MarsSDK init activity is not alive, please check your activity lifecycle.");
		return _mainActivity;
	}

	// 取得安卓環境 : Context
	public Context GetContext() {
		if (_mainActivity == null)
			throw new NullPointerException("MarsSDK init activity is not alive, please check your activity lifecycle.");
		return _mainActivity;
	}
	
	/**
	 * Returns null until the UI-thread runnable in the constructor has run.
	 */
	public Handler GetHandler() {
		return _handler;
	}
	
	public Object GetSyncLock() {
		return _syncLock;
	}

	/**
	 * Reads the current SDK language and sets it again, then applies client settings. It runs
	 * once, on the UI thread inside _syncLock, before the layout is attached.
	 */
	protected void InitInstances() {
		//@{ Set Language
		String lang = UjTools.GetSDKLanguage();
		UjTools.SetSDKLanguage(lang, false);
		//@} Set Language
		// MarsDefines
		MarsDefines.applyClientSettings();
	}
	
	public FrameLayout MainLayout() {
		return _mainlayout;
	}

    public interface MessageProcessor {
		public void process(MessageData data);
	}

	protected MessageProcessor[] _msgProcessers;
	protected MessageProcessor _default = new MessageProcessor() {

		@Override
		public void process(MessageData data) {
			UjLog.LogErr("!!!!! None process message");
		}
	};

	/**
	 * msg must be 0–255, because it indexes _msgProcessers directly when the handler runs. The
	 * MessageData reaches the processor on the main thread, after this call returns.
	 */
	public void SendMessageToPlugin(int msg, String[] arrayArgs) {
		MessageData data = new MessageData(arrayArgs);
		GetHandler().obtainMessage(msg, data).sendToTarget();
	} 
	
	private Handler _handler = null;

	/**
	 * Returning true makes a view that carries this listener consume every touch, so views beneath
	 * it receive none.
	 */
	protected View.OnTouchListener BlockTouchEvent = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Return true to consume touches.
			return true;
		}
	};

	/**
	 * Setting even an empty click listener makes a view clickable, so clicks stop at that view.
	 */
	protected View.OnClickListener BlockClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	public PluginBase(@NonNull Activity activity) {
		_instance = this;
		_mainActivity = activity;

        UjLog.LogInfo("[MarsSDK] Plugin Create With - " + _mainActivity.getLocalClassName());
		
        //@{ Preload AsyncTask class
		try {
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignoreThis) {
			UjLog.LogErr("Preload Class Error", true);
		}
		//@} Preload AsyncTask class
		
		CrashHandler.getInstance().init();
		
		_mainlayout = new FrameLayout(activity);

		// All 256 slots start at _default. A code whose slot is never replaced therefore logs an
		// error instead of failing, while a code outside 0–255 throws
		// ArrayIndexOutOfBoundsException.
		_msgProcessers = new MessageProcessor[256];
		for (int i = 0; i < 256; i++)
		{
			_msgProcessers[i] = _default;
		}
		
		// runOnUiThread runs the block immediately when already on the UI thread and posts it
		// otherwise. In the posted case, the constructor returns before _handler is created.
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
				synchronized (_syncLock) {
					ActivityTracker.getInstance().registerPluginActivity();

                    ProcessLifecycleTracker.getInstance().clearObservers();
                    ProcessLifecycleTracker.getInstance().addObserver(_instance);

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    InitInstances();//初始化實體類別

					// mainlayout init
					_mainActivity.addContentView(_mainlayout, params);

					// Bound to the main looper, so every processor runs on the UI thread. msg.obj
					// is cast to MessageData, which only SendMessageToPlugin puts there.
					_handler = new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							MessageData data = (MessageData) msg.obj;
							_msgProcessers[msg.what].process(data);
						}
					};
					
					_syncLock.notifyAll();
				}
			}
		});


		int type = MarsMain.Instance().GetPluginType();

		UjLog.LogInfo("[MarsSDK] Set plugin for => " +
				 (type == OperationBase.PLUGIN_NATIVE ? "NativePlugin" :
				    type == OperationBase.PLUGIN_UNITY ? "UnityPlugin" :
				      type == OperationBase.PLUGIN_UNREAL ? "UnrealPlugin" : "UnknownPlugin"));
	}

	/**
	 * Writes a global setting, so the threshold applies to all logging, not just this instance.
	 */
	public void setLogThreshold(int level) {
		Settings.Debug_Threshold = level;
	}

	@Override
	public void onCreate(@NonNull LifecycleOwner owner) {
		UjLog.LogDebug("Main - ON_CREATE");
	}

	@Override
	public void onResume(@NonNull LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onResume(owner);
        UjLog.LogDebug("Main - ON_RESUME.");

		// Forwards the process resume as a window-focus gain on the activity; onPause forwards the
		// matching loss.
		_mainActivity.onWindowFocusChanged(true);

		if (!mIsForeground) {
			mIsForeground = true;
		}
	}

	@Override
	public void onPause(@NonNull LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onPause(owner);
		UjLog.LogDebug("Main - ON_PAUSE");

		mIsForeground = false;

		_mainActivity.onWindowFocusChanged(false);
	}
}
