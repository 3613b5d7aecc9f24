package com.dradetor.mobile.register.common.libary.adhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.util.ArrayList;

/**
 * Rotating ad banner. While on screen it asks the service for the ads (9901); the service answers
 * 99012 (not ready: ask again a second later) or 99013 with "all ad item", "First show ad index",
 * "Normal AD show Time" (seconds) and "show ad percent array list" (each ad's share of the
 * rotation). A bare 99013 means the service's ads just became ready. The timer asks the service for
 * the next ad (9902) once the current one has had its time, and the echoed 9902 shows it.
 */
public class ADView extends ImageView {
    private static final String TO_SERVICE = "com.dradetor.mobile.ansn.sned.to.service";
    private static final String TO_USER_INTERFACE = "com.dradetor.mobile.ansn.send.to.userinterface";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<ADItem> adItems;
    private ArrayList<Integer> percentArray;
    private int normalShowTime;
    private int showIndex;
    private boolean stop;
    private boolean registered;

    private final Runnable askForAD = new Runnable() {
        @Override
        public void run() {
            sendToService(CommandPool.isADReady);
        }
    };

    private final Runnable nextAD = new Runnable() {
        @Override
        public void run() {
            sendToService(CommandPool.ChangeNextAD);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("Intent.Flag", 0)) {
                case CommandPool.ADisReady:
                    if (intent.hasExtra("all ad item")) {
                        // The answer reaches every banner; one already rotating keeps its order.
                        ArrayList<ADItem> items = intent.getParcelableArrayListExtra("all ad item");
                        if (adItems != null || items == null || items.isEmpty()) return;
                        handler.removeCallbacks(askForAD);
                        adItems = items;
                        percentArray = intent.getIntegerArrayListExtra("show ad percent array list");
                        normalShowTime = intent.getIntExtra("Normal AD show Time", 5);
                        showIndex = intent.getIntExtra("First show ad index", 0) % adItems.size();
                        showAD();
                    } else if (adItems == null && !stop) {
                        sendToService(CommandPool.isADReady);
                    }
                    break;
                case CommandPool.isADReady_No:
                    if (!stop) {
                        handler.removeCallbacks(askForAD);
                        handler.postDelayed(askForAD, 1000);
                    }
                    break;
                case CommandPool.ChangeNextAD:
                    if (!stop && adItems != null) {
                        showIndex = (showIndex + 1) % adItems.size();
                        showAD();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ADView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            getContext().registerReceiver(receiver, new IntentFilter(TO_USER_INTERFACE),
                    Context.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
        if (adItems == null) {
            sendToService(CommandPool.isADReady);
        } else {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(askForAD);
        handler.removeCallbacks(nextAD);
        if (registered) {
            getContext().unregisterReceiver(receiver);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    public boolean isStop() {
        return stop;
    }

    public void stopTimer() {
        stop = true;
        handler.removeCallbacks(askForAD);
        handler.removeCallbacks(nextAD);
    }

    public void restartAD() {
        stop = false;
        if (adItems == null) {
            sendToService(CommandPool.isADReady);
        } else {
            scheduleNext();
        }
    }

    private void showAD() {
        ADItem item = adItems.get(showIndex);
        int resId = getResources().getIdentifier(item.getImageName(), "mipmap", getContext().getPackageName());
        setImageResource(resId);
        scheduleNext();
    }

    /** An ad stays normalShowTime seconds scaled by its share against an even share. */
    private void scheduleNext() {
        handler.removeCallbacks(nextAD);
        if (stop || adItems.size() < 2) return;
        long time = normalShowTime * 1000L;
        if (percentArray != null && showIndex < percentArray.size()) {
            time = time * percentArray.get(showIndex) * adItems.size() / 100;
        }
        handler.postDelayed(nextAD, Math.max(time, 1000L));
    }

    private void sendToService(int flag) {
        Intent intent = new Intent(TO_SERVICE);
        intent.putExtra("Intent.Flag", flag);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }
}
