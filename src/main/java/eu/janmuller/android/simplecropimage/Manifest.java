/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package eu.janmuller.android.simplecropimage;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ixberel.iloveit4kakao.permission.C2D_MESSAGE";
    }
}
