/*
 * Holds only a logging tag taken from the class name.
 */
package managers.data;

public class SpecialExtensionsScanner  {

    private static String TAG = SpecialExtensionsScanner.class.getName();
}
