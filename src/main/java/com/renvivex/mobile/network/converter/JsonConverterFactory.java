/*
 * Retrofit converter factory that turns every response body into a Gson JsonObject, whatever
 * return type the service method declares. It supplies no request-body converter.
 */
package com.renvivex.mobile.network.converter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {

    /**
     * Reads the whole body as a string before parsing. JSON that is not an object, such as a
     * top-level array, makes getAsJsonObject throw.
     */
    private static JsonObject bodyToJsonObject(ResponseBody value) throws IOException {
        String jsonStr = value.string();
        return new JsonParser().parse(jsonStr).getAsJsonObject();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return body -> bodyToJsonObject(body);
    }

}
