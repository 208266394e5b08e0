/*
 * Adapts an OkHttp callback into a typed one. The body is read and parsed by Gson into a
 * UCResponse of the caller's type on the network thread, then onSuccess or onError runs on the
 * main thread. The parsed response is kept in a field so isSuccess and isNotLoggedIn can check its
 * error number later; both return false until a body has parsed to a non-null value.
 */
package com.obvavel.telephony.roamapp.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.util.GsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ApiCallback<T> implements Callback {
    /**
     * One Handler on the main looper, shared by all instances, so subclass callbacks may touch
     * views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UCResponse<T> response;

    /**
     * Carries the full generic type, which Gson needs because T is erased at run time.
     */
    private TypeToken<UCResponse<T>> typeToken;

    public ApiCallback(TypeToken<UCResponse<T>> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public final void onResponse(Call call, final Response httpResponse) throws IOException {
        // string() consumes the body, so it is read once here, off the main thread, before
        // posting.
        String body = httpResponse.body().string();
        response = GsonUtils.fromJson(body, typeToken);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The HTTP code is passed through unchecked, so a non-2xx answer still reaches
                // onSuccess with whatever body parsed.
                onSuccess(httpResponse.code(), response);
            }
        });
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }

    public boolean isSuccess() {
        return response != null && response.getErrorNo() == 0;
    }

    public boolean isNotLoggedIn() {
        return response != null && response.getErrorNo() == 1101;
    }

    /**
     * 请求成功
     */
    public abstract void onSuccess(int httpCode, UCResponse<T> response);

    /**
     * 请求失败
     */
    public abstract void onError(IOException e);
}
