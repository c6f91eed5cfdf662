/*
 * Plugs into Gson as a factory that wraps the default adapter for strings, objects, maps, arrays
 * and collections. Reading first turns the whole value into a JsonElement tree, checks its shape
 * against the expected kind, and returns null for empty placeholders. Anything else goes to the
 * delegate, and writing always goes to the delegate unchanged.
 */
package com.ixdatia.datasdk.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;

/**
 * 接口返回的空值兼容：对象或列表字段位置上服务端给的是 ""、false 或空数组（没有数据时常见），
 * 或字符串位置上给的是数组、对象时，按 null 处理，不让整条数据解析失败。其余数据照常交给 Gson 默认的解析。
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null from create tells Gson to skip this factory, so primitives, numbers,
        // Boolean, Character, enums, Object and JsonElement keep Gson's own adapters.
        Class<? super T> raw = type.getRawType();
        // 基本类型、数字、枚举不做处理
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)
                || raw == Boolean.class || raw == Character.class || raw.isEnum()
                || raw == Object.class || JsonElement.class.isAssignableFrom(raw)) {
            return null;
        }
        final boolean isString = raw == String.class;
        final boolean isList = raw.isArray() || Collection.class.isAssignableFrom(raw);
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
        // otherwise have chosen; getAdapter(type) here would come back to this factory.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The value is read completely into a tree before any check, so a mismatched value
                // is still consumed and the reader stays positioned for the next field.
                JsonElement element = elementAdapter.read(in);
                if (element == null || element.isJsonNull()) {
                    return null;
                }
                // Example: a String field given 123 is a primitive and goes to the delegate, while
                // the same field given [] or {} yields null.
                if (isString) {
                    // 字符串位置上给了 [] 或 {}：没有数据
                    return element.isJsonPrimitive() ? delegate.fromJsonTree(element) : null;
                }
                if (element.isJsonPrimitive()) {
                    // "" / false / 0 出现在对象或列表的位置上：没有数据
                    return null;
                }
                // A non-empty array in an object position is not caught here; it goes to the
                // delegate as it is.
                if (!isList && element.isJsonArray()) {
                    // 对象（或 Map）位置上给了数组：空数组当作没有数据
                    if (element.getAsJsonArray().size() == 0) {
                        return null;
                    }
                }
                // Example for a List field: "" or false returns null above, {} returns null here,
                // and a non-empty object goes to the delegate.
                if (isList && element.isJsonObject() && element.getAsJsonObject().size() == 0) {
                    // 列表位置上给了 {}：没有数据
                    return null;
                }
                return delegate.fromJsonTree(element);
            }
        };
    }
}
