package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for MPermissions' @PermissionDenied (com.zhy.m.permission, not served by Maven
 * Central): marks the method that a denial of the request code leads to; the activity's
 * {@code $$PermissionProxy} class makes that call.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionDenied {
    int value();
}
