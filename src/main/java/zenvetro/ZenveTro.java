/*
 * Sends the three request kinds over OkHttp. Each call builds a fresh client from the shared
 * static timeouts. MzCASRequest and MzRequest are posted as a form with version and param fields,
 * or, when a file is attached, as a zip body with those two values in the query string.
 * MapzoneRequest is posted with an empty or zip body and may use a socket factory built by
 * setCertificates, which stays in effect until SSLFactoryClean. Asynchronous calls pass the
 * request object itself as the OkHttp callback, so its results reach the request's listener on
 * OkHttp's threads.
 */
package zenvetro;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ZenveTro {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/param; charset=utf-8");
    public static final MediaType MEDIA_TYPE_FILE_ZIP = MediaType.parse("application/x-zip; charset=utf-8");
    /**
     * Values in seconds, read each time a client is built, so changes apply to later calls only.
     */
    public static int TIMEOUT = 3600;
    public static int READOUT = 3600;
    public static int WRITEOUT = 3600;

    private ZenveTroAttachListener projectResponseListener;

    private static ZenveTro zenveTro;
    private SSLSocketFactory sslFactory;

    public ZenveTro() {
    }

    /**
     * Lazily creates one shared instance on first use.
     */
    public static ZenveTro getInstance() {
        if (zenveTro == null) {
            zenveTro = new ZenveTro();
        }
        return zenveTro;
    }

    public void setOnProjectResponseListener(ZenveTroAttachListener listener) {
        this.projectResponseListener = listener;
    }

    /**
     * Runs the request on the calling thread and waits for the reply, which on Android must not be
     * the main thread. Returns null if execution throws IOException. Otherwise the caller receives
     * the response and must close it, and the request's own callback methods are not invoked.
     */
    public Response callNotOpenThread(MzCASRequest request) {
        Response response = null;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITEOUT, TimeUnit.SECONDS)
                .build();

        Request okRequest;
        // Without a file, version and param travel as form fields. With a file, the zip becomes
        // the body, so they move into the query string.
        if (request.file() == null) {
            FormBody.Builder fromBodybuilder = new FormBody.Builder();
            fromBodybuilder.add(MzCASRequest.JSON_KEY_VERSION, request.getVersion())
                    .add("param", request.param());
            FormBody body = fromBodybuilder.build();
            okRequest = new Request.Builder()
                    .url(request.url())
                    .post(body)
                    .build();
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_FILE_ZIP, request.file());
            String url = String.format("%s?%s=%s&%s=%s"
                    , request.url()
                    , "version"
                    , request.getVersion()
                    , "param"
                    , Uri.encode(request.param()));
            okRequest = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        }
        try {
            response = client.newCall(okRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns 0 at once; the outcome arrives later through the request's onResponse or onFailure.
     */
    public int call(MzCASRequest request) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITEOUT, TimeUnit.SECONDS)
                .build();
        Request okRequest;
        if (request.file() == null) {
            FormBody.Builder fromBodybuilder = new FormBody.Builder();
            fromBodybuilder.add(MzCASRequest.JSON_KEY_VERSION, request.getVersion())
                    .add("param", request.param());
            FormBody body = fromBodybuilder.build();
            okRequest = new Request.Builder()
                    .url(request.url())
                    .post(body)
                    .build();
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_FILE_ZIP, request.file());
            String url = String.format("%s?%s=%s&%s=%s"
                    , request.url()
                    , "version"
                    , request.getVersion()
                    , "param"
                    , Uri.encode(request.param()));
            okRequest = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        }
        // The request object is the callback, so its listener must already be set.
        client.newCall(okRequest).enqueue(request);
        return 0;
    }

    /**
     * Same as the MzCASRequest variant, except the version comes from the constant returned by
     * version().
     */
    public int call(MzRequest request) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITEOUT, TimeUnit.SECONDS)
                .build();
        Request okRequest;
        if (request.file() == null) {
            FormBody.Builder fromBodybuilder = new FormBody.Builder();
            fromBodybuilder.add(MzRequest.JSON_KEY_VERSION, request.version())
                    .add("param", request.param());
            FormBody body = fromBodybuilder.build();
            okRequest = new Request.Builder()
                    .url(request.url())
                    .post(body)
                    .build();
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_FILE_ZIP, request.file());
            String url = String.format("%s?%s=%s&%s=%s"
                    , request.url()
                    , "version"
                    , request.version()
                    , "param"
                    , Uri.encode(request.param()));
            okRequest = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        }
        client.newCall(okRequest).enqueue(request);
        return 0;
    }


    /**
     * Sends the MapzoneRequest URL as given, with no version or param fields, and returns 0
     * immediately.
     */
    public int call(MapzoneRequest request) {
        OkHttpClient client = null;
        // A factory exists only after setCertificates succeeded and SSLFactoryClean has not been
        // called since.
        if (sslFactory != null) {
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslFactory)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;  //忽略host，直接返回true,否则校验失败
                        }
                    })
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITEOUT, TimeUnit.SECONDS)
                    .build();
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITEOUT, TimeUnit.SECONDS)
                    .build();
        }

        RequestBody body;
        // With no file, an empty body is still posted.
        if (request.file() == null) {
            body = RequestBody.create(MEDIA_TYPE_JSON, "");
        } else {
            body = RequestBody.create(MEDIA_TYPE_FILE_ZIP, request.file());
        }

        Request okhttp3Request = new Request.Builder()
                .url(request.url())
                .post(body)
                .build();


        client.newCall(okhttp3Request).enqueue(request);
        return 0;
    }


    /**
     * Later MapzoneRequest calls fall back to a client with the platform's default TLS setup.
     */
    public void SSLFactoryClean() {
        sslFactory = null;
    }

    /**
     * 本地证书
     * @param certificates InputStream[]
     */
    public void setCertificates(InputStream... certificates) {
    	try {
    		CertificateFactory certificateFactory;
    		certificateFactory = CertificateFactory.getInstance("X.509");
    		// 创建一个默认类型的 KeyStore，存储我们信任的证书
    		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    		// Loading with null creates an empty store, so only the certificates below are added.
    		keyStore.load(null);
    		int index = 0;
    		
    		for (InputStream certificate : certificates) {
    			// Aliases are the stream positions, "0", "1" and so on, so each certificate gets
    			// its own entry.
    			String certificateAlias = Integer.toString(index++);
    			keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
    			if (certificate != null) {
    				try {
    					certificate.close();
    				} catch (IOException e) {
    				}
    			}
    		}
    		
    		// 创建一个 TrustManager 仅把 Keystore 中的证书视为信任锚点
    		SSLContext sslContext;
    		sslContext = SSLContext.getInstance("TLS");
    		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    		trustManagerFactory.init(keyStore);
    		sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
    		// Assigned only after every step succeeds. If any step throws, the exception is
    		// printed and the previous factory, or null, stays in place.
    		sslFactory = sslContext.getSocketFactory();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
