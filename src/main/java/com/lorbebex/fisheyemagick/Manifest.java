package com.lorbebex.fisheyemagick;

/** 
 * Automatically-generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * This holds the full permission name as a plain string.
         */
        public static final String C2D_MESSAGE="com.alnovia.fisheyemagick.permission.C2D_MESSAGE";
    }
}
