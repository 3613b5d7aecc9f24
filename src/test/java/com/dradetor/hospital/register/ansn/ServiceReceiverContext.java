package com.dradetor.hospital.register.ansn;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android hands a dynamically registered receiver the context it was registered from, so the receiver that
 * HospitalServices registers gets the service itself (and casts it to GetInternetDataCallBack). Robolectric hands it the
 * sender's context, and its services share the application's ContextImpl, so the registering service can't be told
 * from the context: this shadow takes it from the receiver's enclosing instance (an inner receiver class of a Service)
 * and delivers to such receivers with that service as context. Use with
 * {@code @Config(shadows = ServiceReceiverContext.class)}.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ServiceReceiverContext extends ShadowContextImpl {
    private static final Map<BroadcastReceiver, BroadcastReceiver> wrappers = new WeakHashMap<>();
    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return super.registerReceiver(wrap(receiver), filter, flags);
    }

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
            Handler scheduler, int flags) {
        return super.registerReceiver(wrap(receiver), filter, permission, scheduler, flags);
    }

    @Implementation
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver wrapper = wrappers.remove(receiver);
        super.unregisterReceiver(wrapper != null ? wrapper : receiver);
    }

    private BroadcastReceiver wrap(BroadcastReceiver receiver) {
        Class<?> enclosing = receiver == null ? null : receiver.getClass().getEnclosingClass();
        if (enclosing == null || !Service.class.isAssignableFrom(enclosing)) return receiver;
        Context outer = ReflectionHelpers.getField(receiver, "this$0");
        BroadcastReceiver wrapper = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(outer, intent);
            }
        };
        wrappers.put(receiver, wrapper);
        return wrapper;
    }
}
