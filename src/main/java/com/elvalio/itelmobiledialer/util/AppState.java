/*
 * Keeps one static flag for the whole process, set true when any screen resumes and false when the
 * user leaves.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Tracks whether one of the app's screens is in front. Screens call activityResumed from
 * onResume and userLeft from onUserLeaveHint.
 */
public final class AppState {

    static boolean inFront;

    private AppState() {
    }

    public static void activityResumed() {
        inFront = true;
    }

    public static void userLeft() {
        inFront = false;
    }
}
