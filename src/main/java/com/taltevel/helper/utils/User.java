/*
 * Keeps the current user and role values in public static strings, shared process-wide and changed
 * by direct assignment.
 */
package com.taltevel.helper.utils;

public class User {

    public static String userId = "";

    /**
     * Unlike the other fields, this starts null until assigned.
     */
    public static String gameId;

    public static String roleId = "0";

    public static String roleName = "";

    public static String roleLevel = "0";

    public static String roleVip = "0";

    public static String roleUnion = "";

    public static String roleBalance = "0";

    public static String serverId = "0";

    public static String serverName = "";

    public static String createRoleTime = "-1";
}
