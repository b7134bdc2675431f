// Stand-in for the AMap SDK's map initialiser: keeps the offline data directory.
package com.amap.api.maps;

public class MapsInitializer {
    public static String sdcardDir;
}
