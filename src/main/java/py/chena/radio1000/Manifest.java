/*
 * Holds the MEDIA_CONTENT_CONTROL permission name as a string constant.
 */
package py.chena.radio1000;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
