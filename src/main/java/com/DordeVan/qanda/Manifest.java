/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package com.DordeVan.qanda;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.DordeVan.QandA.permission.C2D_MESSAGE";
    }
}
