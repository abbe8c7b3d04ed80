package cn.dradavo.mapzoneloginmodule.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback that hands on the body text of a successful answer, and a failure (also a
 * non-2xx answer) as an IOException.
 */
public abstract class MyCallback implements Callback {

    public abstract void onResultSuccess(String response);

    public abstract void onResultFailed(IOException e);

    @Override
    public void onFailure(Call call, IOException e) {
        onResultFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            onResultFailed(new IOException("code=" + response.code()));
            return;
        }
        onResultSuccess(response.body() == null ? "" : response.body().string());
    }
}
