/*
 * Runs app-wide session checks from activity lifecycle callbacks. A count of started activities
 * detects the app coming to the foreground. Unless that first activity is StartPage or Login, a
 * logged-in user's status is then queried with GetLoginStatus. A status other than "1" sends the
 * current activity to Login, while "1" or a failed query shows the shape or fingerprint lock. The
 * set of created activities lets an exit broadcast finish them all, and onCreate prunes old
 * database files and sets up the shared context and stores.
 */
package com.lanmenix.scp50;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.pay.SelectionListener;
import app.util.PrefsStore;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.dao.SessionHolder;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.Encrypt;
import com.lanmenix.util.ServiceRequests;

import java.io.File;
import java.util.HashSet;

public class SCP50Application extends Application implements
        Application.ActivityLifecycleCallbacks, SelectionListener {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private AppHelper netHelper;

	/**
	 * Activities are added in onActivityCreated and removed in onActivityDestroyed, so the set
	 * holds every activity not yet destroyed.
	 */
	private HashSet<Activity> activeActivities;
	private Activity currentActivity;
    /**
     * This is started minus stopped activities; zero means none is visible, so the next start is a
     * return to the foreground.
     */
    private int startedCount = 0;

    /**
     * Shape unlock takes priority when both are set, and fingerprint is used only when enabled and
     * getDeviceStatus returns 1. FLAG_ACTIVITY_NEW_TASK is needed because these starts come from
     * the application context.
     */
    private void launchUnlock() {
        if (DataAccess.isUseShapeUnlock()) {
            Intent intent = new Intent(this, ShapeLocker.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isModify", 3);
            startActivity(intent);
        }
        else if (DataAccess.isUseFingerPrintUnlock() &&
                netHelper.getDeviceStatus() == 1) {
            Intent intent = new Intent(this, FingerprintVerify.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void checkLogin(Activity activity) {
        if (!DataAccess.isLogin())
            return;

        // The activity is kept so onChange can start Login from it and then finish it.
        currentActivity = activity;
        netHelper.startRequest(this);
    }

	private void clearOldDatabases()
	{
		// Deletes every file in the database directory whose name lacks scp50v1.db, so
		// scp50v1.db-journal is kept while other.db is removed.
		String path = getDatabasePath("scp50v1.db").getPath();
		String dir = path.substring(0, path.lastIndexOf('/'));

		File[] files = new File(dir).listFiles();

		if(files == null)
		{
			return;
		}

		for(File file : files)
		{
			if(!file.getName().contains("scp50v1.db"))
			{
				file.delete();
			}
		}
	}


	public static Context getAppContext()
	{
		return appContext;
	}

    @Override
    public void onSelect(int what) {
        launchUnlock();
    }

    @Override
    public void onChange(int what) {
        String status = netHelper.getResultField("GetLoginStatus", "Status");

        if (!status.equals("1")) {

            Intent intent = new Intent(currentActivity, Login.class);

            currentActivity.startActivity(intent);
            currentActivity.finish();
        }
        else {
            launchUnlock();
        }
    }

    @Override
    public boolean shouldAccept(int what) {
        String accNum = DataAccess.getAccNum();

        if (accNum == null)
            return false;

        String request = ServiceRequests.queryAccountDetail(accNum);
        return netHelper.sendRequest("GetLoginStatus", request);
    }

    public boolean isStartPage(Activity activity) {
        String startPage = StartPage.class.getName();
        String className = activity.getComponentName().getClassName();

        return className.equals(startPage);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        activeActivities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (startedCount == 0) {
            String loginName = Login.class.getName();
            String startPage = StartPage.class.getName();
            String className = activity.getComponentName().getClassName();

            DataAccess.setCheckLoginStatusFlag(true);

            // StartPage and Login are skipped here; StartPage shows the lock when it is destroyed
            // instead.
            if (!className.equals(startPage) &&
                    !className.equals(loginName)) {
                checkLogin(activity);
            }
        }

        ++startedCount;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        --startedCount;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity,
                                            @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activeActivities.remove(activity);

        // Leaving StartPage with a logged-in user shows the lock, covering the start that
        // onActivityStarted skipped.
        if (isStartPage(activity)) {
            if (!DataAccess.isLogin()) {
                return;
            }

            DataAccess.setCheckLoginStatusFlag(true);
            launchUnlock();
        }
    }

    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Activity activity : activeActivities) {
                activity.finish();
            }
        }
    }

	@Override
	public void onCreate()
	{
		super.onCreate();

		clearOldDatabases();
		SessionHolder.init(this);

        DataAccess.saveSessionID("");
		netHelper = new AppHelper(this);

        registerActivityLifecycleCallbacks(this);
        activeActivities = new HashSet<>();

        String action = "easytongExit";
        IntentFilter filter = new IntentFilter(action);
        // Only senders holding the named permission can deliver the exit broadcast to this
        // receiver.
        registerReceiver(new ExitReceiver(), filter,
                "com.lanmenix.scp5x.permission", null);

		appContext = this;
		Encrypt.mContext = this;

        PrefsStore.getInstance().init(getApplicationContext());
	}
}
