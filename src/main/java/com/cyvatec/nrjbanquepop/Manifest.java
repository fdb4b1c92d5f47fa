/*
 * Exposes one string constant naming the package's C2D_MESSAGE permission.
 */
package com.cyvatec.nrjbanquepop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyvatec.nrjbanquepop.permission.C2D_MESSAGE";
    }
}
