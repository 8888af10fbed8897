/*
 * Retrofit converter factory for String only. Responses declared as String are read as raw body
 * text, and String parameters become text/plain request bodies. For any other type both methods
 * return null, which makes Retrofit try the next registered factory. JsonConverterFactory claims
 * every type, so this factory must be registered before it for String to reach this one.
 */
package com.renvivex.mobile.network.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 用于String类型和RequestBody类型之间相互转换
 */
public class StringConverterFactory extends Converter.Factory {
    /**
     * Parsed once. It has no charset, so OkHttp encodes the string as UTF-8.
     */
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return body -> bodyToString(body);
        }
        return null;
    }

    private static String bodyToString(ResponseBody body) throws IOException {
        // Reads the entire body into memory, decoding it with the charset from the response
        // Content-Type.
        return body.string();

    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return (String s) -> stringToBody(s);
        }
        return null;
    }

    private static RequestBody stringToBody(String s) throws IOException {
        return RequestBody.create(TEXT_PLAIN, s);
    }

}
