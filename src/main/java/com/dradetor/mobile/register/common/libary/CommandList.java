package com.dradetor.mobile.register.common.libary;

/**
 * Every constant of CommandPool, reachable under this name too, plus the analytics key.
 */
public class CommandList extends CommandPool {
    /**
     * Key handed to CommonFunction.startLog. Analytics are a no-op here (see FlurryHelper), so
     * this is the project's own placeholder, not a real account key.
     */
    public static final String FlurryID = "ANSN-REGISTER-LOG";
}
