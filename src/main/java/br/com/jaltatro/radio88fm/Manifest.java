/*
 * Holds the app's custom permission name as a string constant.
 */
package br.com.jaltatro.radio88fm;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "br.com.jaltatro.radio88fm.permission.C2D_MESSAGE";

    }

}
