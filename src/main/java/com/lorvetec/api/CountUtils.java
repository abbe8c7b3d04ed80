/*
 * Keeps a per-name counter in a shared static map and logs each change at error level. add and
 * delete are synchronized on the class, so their read-then-write on the map does not interleave.
 */
package com.lorvetec.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CountUtils {

    public static volatile Map<String , Integer> counts = new HashMap<>();
    public static volatile int count = 0;
    public static synchronized void add(String name) {
        if(counts.containsKey(name)) {
            int a = counts.get(name) + 1;
            counts.put(name, a);
            Log.e("TAG", "add NAME>>" + name + " count>>" + a);
        } else {
            counts.put(name, 1);
            Log.e("TAG", "add NAME>>" + name + " count>>" + 1);
        }

    }

    /**
     * An absent name is only logged with count 0 and is not inserted; a present one can go below
     * zero.
     */
    public static synchronized void delete(String name) {
        if(counts.containsKey(name)) {
            int a = counts.get(name) - 1;
            counts.put(name, a);
            Log.e("TAG", "delete NAME>>" + name + " count>>" + a);
        } else {
            Log.e("TAG", "delete NAME>>" + name + " count>>" + 0);
        }
    }


}
