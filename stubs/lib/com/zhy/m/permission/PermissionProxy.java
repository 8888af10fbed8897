package com.zhy.m.permission;

/**
 * Stand-in for MPermissions' PermissionProxy (com.zhy.m.permission, not served by Maven Central):
 * the class {@code <Activity>$$PermissionProxy} beside an activity implements it, and
 * MPermissions hands that activity's permission results to it.
 */
public interface PermissionProxy<T> {

    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
