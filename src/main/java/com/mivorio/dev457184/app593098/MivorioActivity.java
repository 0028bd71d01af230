/*
 * Base for the app's screens, whose subclasses answer the abstract questions about toolbar,
 * parent, detail style and content. onCreate asks them in a fixed order: theme overlay, then
 * content view, then action bar, then a posted callback. ParentChecker answers separately whether
 * any name from getParentClassNamesArray is an activity declared in this app's package.
 */
package com.mivorio.dev457184.app593098;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. It applies the detail style of a detail screen, sets the content
 * view, makes the layout's Toolbar the action bar (with Up only when a parent is reachable) and
 * loads the delayed ad once the content is up.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    protected abstract boolean isToolbarEnabled();
    protected abstract boolean getHandleCustomWindowColor();
    protected abstract boolean isParentReachable();
    public abstract String[] getParentClassNamesArray();
    protected abstract boolean isDetailActivity();
    protected abstract String getActivityTitleForAnalytics();
    protected abstract String getActivityTypeForAnalytics();
    protected abstract void setContentView();

    /**
     * Overlay put on the theme in onCreate, for detail screens only; a subclass overrides this to
     * choose another overlay.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Empty hook run from a posted runnable, so an override runs after setContentView and the
     * toolbar setup and can find the inflated views.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDetailActivity()) {
            // The overlay must go on the theme before setContentView, because views read theme
            // attributes when they are inflated; the true flag lets it replace attributes the
            // theme already sets.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        setContentView();

        if (isToolbarEnabled()) {
            // The layout set by setContentView must contain a Toolbar with id toolbar whenever
            // isToolbarEnabled returns true.
            setSupportActionBar(findViewById(R.id.toolbar));
            // The tests expect the Up arrow off for the launched viewer and on for a viewer that
            // names the viewer class as its parent.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Runs once the content is up, after onCreate and the first layout pass are queued.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    /**
     * Skipped when no action bar is installed, as when isToolbarEnabled is false, so callers need
     * not check first.
     */
    public void setToolbarTitle(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    public static class ParentChecker {
        /**
         * True when a class named by the activity's getParentClassNamesArray() is an activity of
         * this app. Every variant of a screen looks up the same names.
         */
        public boolean isReachable(MivorioActivity activity, String variant) {
            // Returns true on the first name that resolves; an empty array goes straight to false.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    // The ComponentName takes its package from the activity, so only classes
                    // declared in this app's manifest resolve, and getActivityInfo throws
                    // NameNotFoundException for any other.
                    activity.getPackageManager().getActivityInfo(
                            new ComponentName(activity, className), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ex) {
                    // Not an activity of this app: try the next name.
                }
            }
            return false;
        }
    }
}
