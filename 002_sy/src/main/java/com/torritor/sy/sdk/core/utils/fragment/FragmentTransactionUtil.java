/*
 * Builds a replace, add or remove transaction on the activity's support fragment manager and hands
 * it to one shared commit step. That step returns true only when the commit call returned without
 * throwing. The commit is asynchronous, so true means the change is scheduled, not yet applied.
 */
package com.torritor.sy.sdk.core.utils.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

/**
 * Fragment transactions committed allowing state loss; a failure is logged and reported as false.
 */
public class FragmentTransactionUtil {
    public static final String TAG = "sy-fragment";

    public static boolean safeReplace(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        return commit(activity, activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag));
    }

    public static boolean safeAdd(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        return commit(activity, activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, tag));
    }

    public static boolean safeRemove(FragmentActivity activity, Fragment fragment) {
        return commit(activity, activity.getSupportFragmentManager().beginTransaction()
                .remove(fragment));
    }

    private static boolean commit(FragmentActivity activity, FragmentTransaction transaction) {
        // A finishing activity gets nothing committed: the built transaction is dropped and false
        // is returned.
        if (activity.isFinishing()) return false;
        try {
            // Unlike commit(), this does not throw after the activity has saved its state, but the
            // change can then be lost if the activity is recreated.
            transaction.commitAllowingStateLoss();
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "commit failed", e);
            return false;
        }
    }
}
