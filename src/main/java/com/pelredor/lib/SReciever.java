package com.pelredor.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The service's time baseline: on each minute tick the service's engine breathes once.
 */
public class SReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) && SService.g_Service != null) {
                Log.d("SOG", "sog service time tick");
                SService.breathe();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }
}
