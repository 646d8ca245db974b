/*
 * A broadcast receiver whose onReceive does nothing with the context or intent it receives.
 */
package ru.sytatec.quickscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
