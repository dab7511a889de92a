package com.quasafen.activity;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

/**
 * AsyncTask that polls the attached AnViewerActivity until cancelled. On the worker thread each
 * pass checks isActivityReady, sleeping one second when it is not ready, then publishes a rising
 * counter; onProgressUpdate and onPostExecute run on the main thread and only log. The activity is
 * attached and detached from outside, so the worker may see null and then treats it as not ready.
 */
class ViewerTask extends AsyncTask<URL, Integer, Long> {

    private AnViewerActivity activity;

    /**
     * false turns off every logDebug call in this class.
     */
    private boolean D_log_viewer_task = false;

    private final void logDebug(String strMessage) {
        if (D_log_viewer_task)
            Log.d("AnViewerActivity", "AsyncTask: " + strMessage);
    }

    protected Long runInBackground(URL... p_arr_url) {
        int iCount = p_arr_url.length;
        int intProgress = 0;
        logDebug("doInBackground start");

        // The loop ends only on cancellation, and the Long result is 0 every time.
        while (!isCancelled()) {
            try {
                if (!isActivityReady()) {
                    logDebug("sleep " + intProgress);
                    // An interrupt during the sleep is printed and the loop goes on, so
                    // interruption alone does not stop the task.
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            logDebug("doInBackground task " + intProgress);
            // The counter starts at 0 and rises by one per pass whether or not the activity was
            // ready.
            publishProgress(intProgress);
            intProgress++;
        }
        logDebug("doInBackground finish");
        return 0L;
    }


    public void detachActivity() {
        attachActivity(null);
    }

    public void attachActivity(AnViewerActivity theActivity) {
        activity = theActivity;
    }

    protected void logPostExecute(Long result) {
        logDebug("onPostExecute " + result);
    }

    protected void logProgressUpdate(Integer... values) {
        // Logs only the first value; each publishProgress call passes one.
        logDebug("onProgressUpdate " + values[0]);
    }

    public boolean isActivityReady() throws InterruptedException {
        boolean bIdle = false;
        // Read once: detachActivity may clear the field while this thread is here.
        AnViewerActivity activity = this.activity;
        if (activity == null) {
            logDebug("m_activity == null");
        } else if (AnApplication.isLockHeld()) {
            bIdle = activity.isIdle();
        } else {
            AnApplication.lock();
            try {
                bIdle = activity.isIdle();
            } finally {
                AnApplication.unlock();
            }
        }
        return bIdle;
    }

    @Override
    protected Long doInBackground(URL... p_arr_url) {
        return runInBackground(p_arr_url);
    }

    @Override
    protected void onPostExecute(Long result) {
        logPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        logProgressUpdate(values);
    }

}// end of class ViewerTask extends AsyncTask<URL, Integer, Long>
