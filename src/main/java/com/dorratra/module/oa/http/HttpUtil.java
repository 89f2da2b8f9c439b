/*
 * Builds the app's HTTP clients: Retrofit RequestService instances whose methods return RxJava
 * Observables, and OkHttp clients with the given timeouts. The service path runs from
 * getRequestService to createRequestService, which combines getBaseUrl, createClient, the Gson
 * converter and ObservableCallAdapterFactory. getBody is a plain GET of a full URL that bypasses
 * Retrofit. Nothing is cached, so every call builds a new client.
 */
package com.dorratra.module.oa.http;

import android.os.Handler;
import android.os.Looper;

import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.service.RequestService;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The HTTP side of the OA server: Retrofit RequestService instances and OkHttp clients against
 * the server that the user's server settings (login config) name, or the SSO server of the
 * signed-in user (CommUtil.getBaseUrl). Each call builds the service anew, so a change of the
 * settings takes effect on the next request. Callbacks run on the main thread.
 */
public class HttpUtil {

    /**
     * These are the defaults for every service and for getBody: 30 s to connect and 60 s to read.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 30;
    private static final long READ_TIMEOUT_SECONDS = 60;

    public static RequestService getRequestService() {
        return getRequestService(false);
    }

    /**
     * @param sso true to go to the SSO server of the signed-in user when it has one
     */
    public static RequestService getRequestService(boolean sso) {
        return createRequestService(sso, CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS, READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    public static RequestService createRequestService(long connectTimeout, TimeUnit connectUnit, long readTimeout, TimeUnit readUnit) {
        return createRequestService(false, connectTimeout, connectUnit, readTimeout, readUnit);
    }

    public static RequestService createRequestService(boolean sso, long connectTimeout, TimeUnit connectUnit, long readTimeout, TimeUnit readUnit) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl(sso))
                .client(createClient(connectTimeout, connectUnit, readTimeout, readUnit))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ObservableCallAdapterFactory())
                .callbackExecutor(new Executor() {
                    // This executor serves Retrofit calls enqueued with a Callback. The
                    // Observables from ObservableCallAdapterFactory execute on the subscribing
                    // thread, so callers pick their own schedulers.
                    private final Handler mainThread = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainThread.post(command);
                    }
                })
                .build();
        return retrofit.create(RequestService.class);
    }

    /**
     * The base URL of the RequestService paths, ending with "/".
     */
    public static String getBaseUrl(boolean sso) {
        String url = CommUtil.getBaseUrl(sso);
        // Retrofit requires a base URL ending in "/" for its relative paths, so ".../oa" becomes
        // ".../oa/".
        return url.endsWith("/") ? url : url + "/";
    }

    public static OkHttpClient createClient(long connectTimeout, TimeUnit connectUnit, long readTimeout, TimeUnit readUnit) {
        // The read value also serves as the write timeout, and OkHttpDns resolves host names for
        // this client.
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, connectUnit)
                .readTimeout(readTimeout, readUnit)
                .writeTimeout(readTimeout, readUnit)
                .dns(new OkHttpDns())
                .sslSocketFactory(SSLUtil.createSSLSocketFactory(), new SSLUtil.TrustAllManager())
                .hostnameVerifier(new SSLUtil.TrustAllHostnameVerifier())
                .build();
    }

    /**
     * GETs url (a full URL) in the background and delivers the body text on the main thread; an
     * answer other than 2xx is an error.
     */
    public static Observable<String> getBody(final String url) {
        // The request is deferred until subscription, and each subscription sends a new one. It
        // runs on the io scheduler, and the body or the exception is delivered on the main thread.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                OkHttpClient client = createClient(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS, READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    ResponseBody body = response.body();
                    // A response with no body gives an empty string, since fromCallable in RxJava
                    // 2 cannot emit null.
                    return body == null ? "" : body.string();
                } finally {
                    // Closing in finally releases the connection on both the error path and the
                    // success path; body.string() has already read everything.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Lets RequestService methods return Observable&lt;T&gt;: the call runs when subscribed and
     * gives the body; an answer other than 2xx is an error.
     */
    static final class ObservableCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try other adapters. A raw Observable with no type
            // argument is also passed over.
            if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            // This is the type argument of Observable, for example ConfigVersion in
            // Observable<ConfigVersion>, and the Gson converter parses the body into it.
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, Observable<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Observable<Object> adapt(final Call<Object> call) {
                    return Observable.fromCallable(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // clone gives a fresh Call each time, because a Retrofit Call can be
                            // executed only once and the Observable may be subscribed again.
                            retrofit2.Response<Object> response = call.clone().execute();
                            // A null body is treated as an error, because fromCallable cannot emit
                            // null; a 204 answer, for example, fails with "HTTP 204".
                            if (!response.isSuccessful() || response.body() == null) {
                                throw new IOException("HTTP " + response.code() + " " + call.request().url());
                            }
                            return response.body();
                        }
                    });
                }
            };
        }
    }
}
