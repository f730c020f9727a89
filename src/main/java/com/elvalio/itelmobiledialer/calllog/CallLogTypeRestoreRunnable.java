/*
 * Restarts loader 0 of the typed call-log fragment, with no arguments and the fragment itself as
 * the callbacks, so the fragment must implement the loader callbacks for this to compile.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the fragment's typed call-log loader anew, also when the screen is made again (the
 * loader kept from before would still fill the old fragment).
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
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
