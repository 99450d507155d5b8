/*
 * Declares one permission name constant, nested in a permission holder class.
 */
package Rass.Book054;

public final class Manifest {

    
    public static final class permission {

        public static final java.lang.String C2D_MESSAGE = "com.torletec.storyboard.permission.C2D_MESSAGE";
    }
}
