package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts (or, after the activity is made again, takes up) the fragment's call-log loader.
 */
final class CallLogRestoreRunnable
    implements Runnable
{

    final CallLogFragment fragment;

    CallLogRestoreRunnable(CallLogFragment calllogfragment)
    {
        fragment = calllogfragment;
    }

    @Override
    public final void run()
    {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
