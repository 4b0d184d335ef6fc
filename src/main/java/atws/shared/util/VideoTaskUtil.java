package atws.shared.util;

import android.content.Context;

import activity.ActivityTracker;

public class VideoTaskUtil {
    /**
     * The context is the video screen, which runs in a task of its own.
     */
    public static boolean isVideoTask(Context context) {
        Class<?> video = ActivityTracker.getActivityClasses().getVideoActivityClass();
        return video != null && video.isInstance(context);
    }
}
