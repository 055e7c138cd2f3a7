package com.obreno.tarjetasgtc.view;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
