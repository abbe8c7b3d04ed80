/*
 * Forwards network connectivity changes to DownloadManager.networkChange. On API 21 and above the
 * constructor builds a ConnectivityManager.NetworkCallback whose lost and available events both
 * trigger the forward; below that it builds a BroadcastReceiver for CONNECTIVITY_ACTION. register
 * and unRegister branch on the same API level, so they use whichever listener the constructor
 * created.
 */
package cn.dradavo.mapzone.offline.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import cn.dradavo.mapzone.offline.DownloadManager;

import com.calvira.dradavo.error.TryRunMethod;

public class NetworkListen {

    private BroadcastReceiver networkListen;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Context given to the constructor; the callback forwards with it, and the pre-Lollipop
     * receiver is registered on it.
     */
    private Context context;

    public NetworkListen(Context context){
        this.context = context;
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP){
            networkCallback = new ConnectivityManager.NetworkCallback(){
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Log.i("TAG","网络丢失的回调");
                    networkChange(getContext());
                }

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.i("TAG","网络可用的回调");
                    networkChange(getContext());
                }
            };
        }else{
            networkListen = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i("TAG","网络变化的回调");
                    networkChange(context);
                }
            };
        }

    }

    public void register(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // API 26 and above follows the system default network; API 21 to 25 registers the callback
        // for a request built with default settings.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
            manager.registerDefaultNetworkCallback(networkCallback);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            NetworkRequest.Builder request = new NetworkRequest.Builder();
            manager.registerNetworkCallback(request.build(),networkCallback);
        }else{
            IntentFilter intent = new IntentFilter();
            intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(networkListen,intent);
        }
    }

    public void unRegister(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Covers both callback registration paths, API 21 to 25 and API 26 and above.
            manager.unregisterNetworkCallback(networkCallback);
        }else {
            context.unregisterReceiver(networkListen);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each event is forwarded inside TryRunMethod's run_try with the context supplied by the event
     * source.
     */
    private void networkChange(Context context){
        new TryRunMethod(context){

            @Override
            public void run_try(Context context) throws Exception {
                DownloadManager.getInstance().networkChange(context);
            }
        };
    }
}
