/*
 * Exposes one permission name as a string constant, so other code can refer to it without
 * repeating the literal.
 */
package com.telnovik.lifescale;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telnovik.lifescale.permission.C2D_MESSAGE";
    }
}
