/*
 * Integer codes that Group stores as groupType, mapped from type strings.
 */
package com.syvavia.Models;

public class GroupType {
    public static final int Private = 0;
    public static final int Public = 1;
    public static final int Support = 2;
    public static final int Announcement = 3;
}
