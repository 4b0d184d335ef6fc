/*
 * Collapses the activity back stack toward a target. collapse records a match filter and an
 * optional done listener in the shared singleton and finishes the starting activity. Each activity
 * that then calls tryCollapse learns whether the collapse must continue past it. The collapse ends
 * when an activity matches the filter or the listener reports it reached; notifyDone then runs and
 * clear resets the state. The auth activity is never finished, and reaching it mid-collapse
 * cancels the collapse and opens the watchlist root instead.
 */
package atws.activity.base;

import android.app.Activity;
import android.content.Intent;

import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.NavMenuNavigator;
import atws.shared.activity.base.CollapseDoneListener;

import app.attrs.LoginSubscription;

import activity.ActivityTracker;

import text.StringUtils;

import utils.AppLogger;
import utils.Filter;

/**
 * This manager is responsible for collapsing to the filtered activity in the
 * BackStack or into the given {@link Filter}
 * <p/>
 * Note that during the same lifetime there might be only one collapse invoked.
 */
public class CollapseManager {

    public static class CollapseData {
    }

    public static CollapseManager getInstance() {
        return instance;
    }

    /**
     * Targets RootContainerActivity and carries the tracker's current root fragment under the
     * atws.root.fragment extra.
     */
    public static Intent createWatchlistIntent(Activity a_) {
        Intent intent = new Intent(a_, RootContainerActivity.class);
        intent.putExtra("atws.root.fragment", ActivityTracker.instance().rootFragment());
        return intent;
    }

    /**
     * Only a BaseActivity that is not the reached target is told to skip its next subscribe.
     */
    public static void skipSubscribeIfNotReached(final Activity newActivity_, boolean isReached_) {
        if (!isReached_ && newActivity_ instanceof BaseActivity) {
            AppLogger.log("collapse is done; final target is not yet reached; skip subscribe for " + newActivity_, true);
            ((BaseActivity) newActivity_).ignoreSubscribeRequest();
        }
    }

    public static boolean isActivityOfClass(Activity activity, Class aClass_) {
        return isActivityNamed(activity, aClass_ == null ? null : aClass_.getName());
    }

    /**
     * Compares fully qualified class names, so a subclass does not count, and a null activity
     * never matches.
     */
    public static boolean isActivityNamed(Activity activity, String className) {
        return activity != null && StringUtils.areEqual(activity.getClass().getName(), className);
    }

    /**
     * Resets only the filter and the listener; collapseData is left unchanged.
     */
    public final void clear() {
        onDone = null;
        collapseTo = null;
    }

    public void collapseToActivity(Activity from_, Class collapseToActivityClass_) {
        collapse(from_, collapseToActivityClass_, null, null, null);
    }

    public void collapseToActivityThen(Activity from_, Class collapseToActivityClass_, CollapseDoneListener onDone_) {
        collapse(from_, collapseToActivityClass_, onDone_, null, null);
    }

    /**
     * @param from_    collapse from this activity
     * @param onDone_  collapse until 'done' is fired
     * @param criteria stop anywhere via this criteria
     */
    public void collapseToCriteria(Activity from_, final Filter<Activity> criteria, CollapseDoneListener onDone_) {
        collapse(from_, null, onDone_, null, criteria);
    }

    public void collapseToNavigationRoot(Activity from_, CollapseDoneListener onDone) {
        collapse(from_, null, onDone, null, new Filter<Object>() {
            @Override
            public boolean accept(Object o) {
                return NavMenuNavigator.isNavigationRoot2(o);
            }

            @Override
            public String toString() {
                return "Collapse to Navigation root";
            }
        });
    }

    /**
     * data_ is neither stored nor read. Any earlier pending collapse is dropped first by clear.
     */
    public final void collapse(Activity from_, Class targetClass_, CollapseDoneListener onDone_, CollapseData data_, final Filter criteria_) {
        clear();
        Filter<Activity> coll = new Filter<Activity>() {
            @Override
            public boolean accept(Activity a) {
                // A non-null target class wins and matches only that exact class; otherwise the
                // criteria filter decides, so one of the two must be given.
                return targetClass_ != null ? a.getClass().equals(targetClass_) : criteria_.accept(a);
            }

            @Override
            public String toString() {
                return "CollapseToActivity:" + targetClass_ + " targetCriteria:" + criteria_;
            }
        };
        AppLogger.log(coll.toString(), true);

        //we came to the right place already
        if (coll.accept(from_)) {
            AppLogger.log(coll + " click ignored due to already collapsed", true);
            if (onDone_ != null) {
                notifyDone(onDone_, from_);
            }
            return;
        }
        onDone = onDone_;
        collapseTo = coll;
        // The auth activity is logged and not finished, yet the filter and listener stay recorded
        // for later tryCollapse calls.
        if (isActivityOfClass(from_, LoginSubscription.isAuthActivityClass())) {
            AppLogger.error("Attempt to collapse Login Activity!!!");
        } else {
            from_.finish();
        }
    }

    // returns true while the collapse has to continue past the given activity
    public boolean tryCollapse(Activity self) {
        boolean hadCollapse = collapseTo != null;

        // An activity whose state is already saved is handled as if no collapse were pending, so
        // it is neither matched nor notified.
        if (hadCollapse && self instanceof BaseActivity && ((BaseActivity) self).states().isSaved()) {
            AppLogger.log("activity in saved state - ignore collapsing checks " + self, true);
            hadCollapse = false;
        }

        boolean coll = hadCollapse && collapseTo.accept(self);
        boolean done = onDone != null && onDone.isReached(self);
        // Either test stops the collapse; for example, a listener whose isReached accepts this
        // activity ends it even when the filter rejects it.
        boolean collapsed = hadCollapse && (coll || done);
        // Arriving at the auth activity without stopping means no target was found on the way, so
        // the collapse is abandoned and the watchlist root is opened with open_in_root set.
        if (hadCollapse && !collapsed && StringUtils.areEqual(LoginSubscription.isAuthActivityClass(), self.getClass())) {
            AppLogger.error("Attempt to collapse Login Activity!!! collapseTo:" + collapseTo + " onDone:" + onDone + " data:" + collapseData + "\nFalling back to watchlist");
            clear();
            Intent fallback = createWatchlistIntent(self);
            fallback.putExtra("open_in_root", true);
            self.startActivity(fallback);
            hadCollapse = false;
        }
        if (hadCollapse && collapsed) {
            if (onDone != null) {
                notifyDone(onDone, self);
            }
            clear();
        }
        // True only when a collapse was pending, survived the checks above and this activity is
        // not the stop point; this method itself finishes nothing.
        return hadCollapse && !collapsed;
    }

    public boolean isCollapsing() {
        return collapseTo != null;
    }

    /**
     * isReached is asked again here, so an activity matched only by the filter can get respected
     * false. It still receives onCollapse and onCollapsed, and a BaseActivity is then told to skip
     * its subscribe.
     */
    public final void notifyDone(CollapseDoneListener onDone_, Activity self) {
        boolean respected = onDone_.isReached(self);

        if (self instanceof CollapseListener) {
            ((CollapseListener) self).onCollapse(respected);
        }
        onDone_.onCollapsed(self, respected);
        CollapseManager.skipSubscribeIfNotReached(self, respected);
    }

    /**
     * Single shared instance returned by getInstance; all collapse state lives in its public
     * fields.
     */
    public static CollapseManager instance = new CollapseManager();
    public Filter collapseTo;
    public CollapseData collapseData;
    public CollapseDoneListener onDone;
}
