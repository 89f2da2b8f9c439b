package com.dorratra.module.oa.base.utils;

/**
 * The background task that loads one user's information; the same kind of task as
 * LoadUserAsyncTask.
 */
public abstract class LoadUserInfoAsyncTask<Params, Progress, Result> extends LoadUserAsyncTask<Params, Progress, Result> {
}
