/*
 * A singleton stack of live activities. Entries are pushed and removed one at a time as activities
 * are created and destroyed. The bulk methods finish the activities they match and drop them from
 * the stack.
 */
package com.dorrivio.android.airscaleu.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The live activities, pushed in onCreate and removed in onDestroy by BaseActivity.
 */
public class AppManager {
    private static AppManager sInstance;
    private final Stack<Activity> mActivities = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void pushActivity(Activity activity) {
        mActivities.push(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every live activity except the one given.
     */
    public void removeAllExpectOne(Activity keep) {
        // The loop runs over a copy, so removing from the stack inside it does not disturb the
        // iteration; the comparison is by identity.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity != keep) {
                activity.finish();
                mActivities.remove(activity);
            }
        }
    }

    public void finishActivityByClass(Class<?> cls) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            // Only the exact class matches, not its subclasses.
            if (activity.getClass().equals(cls)) {
                activity.finish();
                mActivities.remove(activity);
            }
        }
    }
}
