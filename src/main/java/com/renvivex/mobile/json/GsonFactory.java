/*
 * Builds Gson instances whose JSON field names come from AliasFieldNamingStrategy. For each field
 * the name is decided in a fixed order: a JsonAlias annotation's serializedName, then a random
 * UUID prefix for names in the UUID list, then a replacement from the alias map, and otherwise the
 * Java field name unchanged. The no-argument create leaves the list and map null, so only the
 * annotation applies.
 */
package com.renvivex.mobile.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GSON 创建
 */

public class GsonFactory {

    private GsonFactory() {
    }

    /**
     * 使用JsonAlias注解来修改Json名称
     */
    public static Gson create() {
        final GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingStrategy(new AliasFieldNamingStrategy());
        return builder.create();
    }


    /**
     * 使用JsonAlias注解来修改Json名称，
     * 并把aliasMap中的json key替换为对应的名称，给uuidPrefixedJsonNames中的json key加上UUID前缀
     */
    public static Gson create(Map<String, String> aliasMap, List<String> uuidPrefixedJsonNames) {
        final GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingStrategy(new AliasFieldNamingStrategy(aliasMap, uuidPrefixedJsonNames));
        return builder.create();
    }

    /**
     * Json 序列化规则类
     */
    private static class AliasFieldNamingStrategy implements FieldNamingStrategy {

        private Map<String, String> aliasMap;
        private List<String> uuidPrefixedNames;

        public AliasFieldNamingStrategy() {}

        public AliasFieldNamingStrategy(Map<String, String> aliasMap, List<String> uuidPrefixedJsonNames) {
            this.aliasMap = aliasMap;
            this.uuidPrefixedNames = uuidPrefixedJsonNames;
        }

        @Override
        public String translateName(Field field) {
            final JsonAlias annotation = field.getAnnotation(JsonAlias.class);
            if (annotation != null) {
                // The annotation takes precedence over both the UUID list and the alias map.
                return annotation.serializedName();
            }
            // IDENTITY yields the declared Java field name, so the list and the map must be keyed
            // by field names.
            String jsonKey = FieldNamingPolicy.IDENTITY.translateName(field);
            // 假如json key在uuidPrefixedNames中，则在json key前面加上UUID
            if (uuidPrefixedNames != null && uuidPrefixedNames.contains(jsonKey)) {
                // A new UUID is generated on every call: a field named token becomes a
                // 36-character UUID string followed by token.
                return UUID.randomUUID().toString() + jsonKey;
            }

            // Checked after the UUID list, so a name present in both lists gets the prefix and is
            // never aliased.
            if (aliasMap != null && aliasMap.containsKey(jsonKey)) {
                return aliasMap.get(jsonKey);
            }
            return jsonKey;
        }
    }
}
