package com.dorratra.module.oa.base.utils;

import android.os.AsyncTask;

/**
 * The background task that loads users (from the local database and the server) for the user
 * lists; the result comes back on the main thread in onPostExecute.
 */
public abstract class LoadUserAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
