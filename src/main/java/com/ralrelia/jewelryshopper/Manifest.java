/*
 * Declares one custom permission name as a constant string for permission checks.
 */
package com.ralrelia.jewelryshopper;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String jewelryshopper = "getui.permission.GetuiService.com.ralrelia.jewelryshopper";
    }
}
