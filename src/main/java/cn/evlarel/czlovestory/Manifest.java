/*
 * Holds the custom permission string used for JPush message delivery.
 */
package cn.evlarel.czlovestory;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.evlarel.czlovestory.permission.JPUSH_MESSAGE";
    }
}
