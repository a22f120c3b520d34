/*
 * Holds the app's custom permission name as a string constant.
 */
package com.talbemex.draw2mymail;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talbemex.draw2mymail.permission.C2D_MESSAGE";
    }
}
