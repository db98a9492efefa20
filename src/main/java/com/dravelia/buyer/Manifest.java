/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.dravelia.buyer;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dravelia.buyer.permission.JPUSH_MESSAGE";
    }
}
