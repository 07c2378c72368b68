/*
 * Keeps one lazily created Jackson mapper with the models' settings and offers two thin
 * conversions: JSON text to an instance of a given class, and any model to JSON text.
 */
package com.http.network.task;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The shared Jackson mapper for the models: unknown properties are ignored, nulls are not written.
 */
public class ObjectMapperFactory extends ObjectMapper {
    private static ObjectMapperFactory instance;

    private ObjectMapperFactory() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * Synchronized so that two threads calling it first at the same moment cannot each build a
     * mapper; every later call returns the same configured instance.
     */
    public static synchronized ObjectMapperFactory getObjectMapper() {
        if (instance == null) {
            instance = new ObjectMapperFactory();
        }
        return instance;
    }

    public <T> T json2Model(String json, Class<T> cls) throws IOException {
        return readValue(json, cls);
    }

    /**
     * The checked Jackson error is rethrown unchecked, so callers need no try block but a failure
     * still reaches them.
     */
    public String model2JsonStr(Object model) {
        try {
            return writeValueAsString(model);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
