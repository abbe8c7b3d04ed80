/*
 * Offers two reachability checks. ping runs the system ping command, gathers its output and
 * reports success when the exit code is 0. checkNetListener hands its work to an MzCommonTask: it
 * opens a URL connection to the host and counts a non-zero Date header as reachable, then reports
 * the result through a listener.
 */
package com.zallabex.zmnmodule.utils.net;

import android.content.Context;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import main.com.mapzone_utils_camera.library.util.LogUtil;

public class PingUtils {
    public static final String pingDefaultBaidu = "http://www.baidu.com";

    /**
     * A null buffer is allowed; output is then only logged.
     */
    private static void append(StringBuffer stringBuffer, String str) {
        if (stringBuffer != null) {
            stringBuffer.append(str + "\n");
        }
    }

    /**
     * Builds "ping -c <count> <host>" and reads standard output to the end before waitFor, so the
     * process is not left waiting on a full output pipe. An IOException or interruption is only
     * printed, and false is returned. The finally block destroys the process and closes the reader
     * on every path.
     */
    public static boolean ping(String ipAddr, int pingCount, StringBuffer stringBuffer) {
        boolean isSuccess = false;
        String pingCommand = "ping -c " + pingCount + " " + ipAddr;
        Process process = null;
        String line = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(pingCommand);
            if (process == null) {
                LogUtil.e("ping fail:process is null.");
                append(stringBuffer, "ping fail:process is null.");
                return isSuccess;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                LogUtil.i(line);
                append(stringBuffer, line);
            }

            // Exit value 0 is the only case treated as success; any other code returns false.
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                isSuccess = true;
                LogUtil.i("exec cmd success:" + pingCommand);
                append(stringBuffer, "exec cmd success:" + pingCommand);
            } else {
                LogUtil.e("exec cmd fail.");
                append(stringBuffer, "exec cmd fail.");
            }

            LogUtil.i("exec finished.");
            append(stringBuffer, "exec finished.");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            LogUtil.i("ping exit.");
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;

    }


    /**
     * The anonymous listener's pingstatus field carries the outcome from doingOperate to
     * resultOperate. The StringBuffer returned is never written to, so resultStr is always empty.
     * When NetworkUtils reports no connection, no URL is opened and the result stays false.
     */
    public static void checkNetListener(final String host, final NetPingResultListener pingResultListener) {
        MzCommonTask commonTask = new MzCommonTask(null, null, new CommonTaskListener() {
            private boolean pingstatus = false;
            @Override
            public Object doingOperate() throws Exception {
                StringBuffer stringBuffer = new StringBuffer();
                // 判断网络是否连通
                if (NetworkUtils.isConnected()) {
                    URL url = new URL(host);
                    URLConnection uc = url.openConnection();
                    // Connecting and reading are each limited to 3000 ms.
                    uc.setConnectTimeout(3000);
                    uc.setReadTimeout(3000);
                    try {
                        uc.connect();
                        // URLConnection.getDate returns 0 when the response has no Date header, so
                        // a reply without one counts as unreachable.
                        long date = uc.getDate();
                        if (date != 0) {
                            pingstatus = true;
                        } else {
                            pingstatus = false;
                        }
                    } finally {
                        // Disconnects in finally, so the HTTP connection is released even when
                        // connect() throws; the exception still leaves doingOperate.
                        if (uc instanceof HttpURLConnection) {
                            ((HttpURLConnection) uc).disconnect();
                        }
                    }
                }
                return stringBuffer;
            }

            @Override
            public boolean resultOperate(Context context, Object o) throws Exception {
                StringBuffer stringBuffer = (StringBuffer) o;
                pingResultListener.onPingResult(pingstatus,stringBuffer.toString());
                return false;
            }

            @Override
            public void resultCancel(Context context) throws Exception {
                // On cancellation the listener still gets a call, with false and an empty string.
                pingResultListener.onPingResult(false,"");
            }
        });

        commonTask.execute();

    }

    public interface NetPingResultListener {
        void onPingResult(boolean result, String resultStr);
    }


}
