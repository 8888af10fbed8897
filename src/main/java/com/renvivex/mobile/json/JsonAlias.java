/*
 * Field annotation kept at runtime so GsonFactory's naming strategy can read it; its
 * serializedName replaces the field's JSON name ahead of any UUID prefix or alias map.
 */
package com.renvivex.mobile.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Json 别名
 */

/**
 * 这个注解用于给需要序列化和反序列化的属性起别名
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonAlias {
    String serializedName();
}
