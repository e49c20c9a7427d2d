package com.velralio.us.sr.tutlist;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
