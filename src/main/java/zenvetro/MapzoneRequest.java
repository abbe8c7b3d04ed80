/*
 * Acts as the OkHttp callback for a request whose answer goes to a MapzoneNetListener, which must
 * be set through setZenveTroListener before the call completes. Transport errors and non-success
 * HTTP codes go to onFailure. A successful body is unwrapped and split into a version prefix and a
 * JSON part.
 */
package zenvetro;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MapzoneRequest implements Callback {
    private MapzoneNetListener zenveTroListener;

    private String url;
    private File file;

    public void onFailure(Call call, IOException e) {
        if (e.toString().contains("timed out")) {
        	zenveTroListener.onFailure("链接超时");
        }else {
        	zenveTroListener.onFailure(e.toString());
        }
    }

    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
        	zenveTroListener.onFailure(response.body().string());
            return;
        }

        //得到返回的数据
        String result = response.body().string();

        //解析得到的数据
        result = result.trim();
        // A quoted, escaped body such as "12{\"a\":1}" becomes 12{"a":1}, giving version "12" and
        // data {"a":1}. A body with no opening brace is reported as a failure.
        if(result.startsWith("\""))
        	result = result.substring(1, result.length());
        if(result.endsWith("\""))
        	result = result.substring(0, result.lastIndexOf("\""));
        result = result.replaceAll("\\\\\"", "\"");

        int index = result.indexOf("{");
        if (index < 0) {
        	zenveTroListener.onFailure(result);
            return;
        }
        String version = result.substring(0, index);
        String data = result.substring(index);
        zenveTroListener.onResponse(version, data);
    }



    public String url() {
        return url;
    }

    public File file() {
        return file;
    }

    public MapzoneRequest(String url){
    	this.url = url;
    	
    }

    public void setZenveTroListener(MapzoneNetListener netListener) {
        this.zenveTroListener = netListener;
    }
}
