/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.dorsaria.navratrigarbadownload2016;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorsaria.navratrigarbadownload2016.permission.C2D_MESSAGE";
    }
}
