package com.talvofen.magicrampagej;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
