/*
 * Restarts loader 0 with the fragment as its callbacks. restartLoader drops the running load and
 * builds a new loader through the fragment's onCreateLoader.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the fragment's call-log loader anew, also when the screen is made again (the loader
 * kept from before would still fill the old fragment).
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
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
