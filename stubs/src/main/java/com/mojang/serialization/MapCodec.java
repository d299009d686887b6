// Stand-in for DataFixerUpper's MapCodec: reads a value from the fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

public abstract class MapCodec<A> {
    /** Decodes the value from the object's fields. */
    public abstract A decode(JsonObject fields);

    /** The codec of a value without fields: decoding always yields that value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject fields) {
                return value;
            }
        };
    }
}
