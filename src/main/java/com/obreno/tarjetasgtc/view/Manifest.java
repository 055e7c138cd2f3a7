/*
 * Holds this package's custom permission names as string constants for code to reference.
 */
package com.obreno.tarjetasgtc.view;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obreno.tarjetasgtc.view.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.obreno.tarjetasgtc.view.permission.MAPS_RECEIVE";
    }
}
