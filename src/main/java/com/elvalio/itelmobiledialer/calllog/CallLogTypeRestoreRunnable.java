package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts (or, after the activity is made again, takes up) the fragment's typed call-log loader.
 */
final class CallLogTypeRestoreRunnable
    implements Runnable
{

    final CallLogTypeFragment fragment;

    CallLogTypeRestoreRunnable(CallLogTypeFragment calllogtypefragment)
    {
        fragment = calllogtypefragment;
    }

    @Override
    public final void run()
    {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
