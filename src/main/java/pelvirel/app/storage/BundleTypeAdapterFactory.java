/*
 * Plugs Bundle support into Gson. create hands out an adapter only for Bundle types. write emits
 * each key, serializing its value with the same Gson by its runtime class. read rebuilds a Bundle
 * through readBundle and readValue, which recurse into nested objects and arrays. Each value's
 * type is inferred from its JSON token, and parseNumber narrows numbers, so a write then read can
 * change a value's type: a long 5, for example, comes back as an int.
 */
package pelvirel.app.storage;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets Gson write a Bundle as a JSON object of its keys and read it back, instead of reflecting
 * into the Bundle's internals. JSON keeps no number types, so a read number becomes an int when it
 * fits, else a long, and a double when it has a fraction or exponent.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson moves on to its
        // other factories.
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public void write(JsonWriter out, Bundle bundle) throws IOException {
                if (bundle == null) {
                    out.nullValue();
                    return;
                }
                out.beginObject();
                for (String key : bundle.keySet()) {
                    out.name(key);
                    Object value = bundle.get(key);
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // Uses the value's runtime class rather than Object so Gson picks its real
                        // adapter; a nested Bundle comes back through this factory.
                        gson.toJson(value, value.getClass(), out);
                    }
                }
                out.endObject();
            }

            @Override
            public Bundle read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return readBundle(in);
            }
        };
    }

    private static Bundle readBundle(JsonReader in) throws IOException {
        Bundle bundle = new Bundle();
        in.beginObject();
        while (in.hasNext()) {
            String key = in.nextName();
            Object value = readValue(in);
            if (value == null) {
                // A JSON null carries no type, so it is stored as a null String under the key.
                bundle.putString(key, null);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else {
                // Only a JSON array reaches this branch, as the ArrayList built by readValue,
                // which is Serializable.
                bundle.putSerializable(key, (Serializable) value);
            }
        }
        in.endObject();
        return bundle;
    }

    private static Object readValue(JsonReader in) throws IOException {
        switch (in.peek()) {
            case NULL:
                in.nextNull();
                return null;
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Takes the raw token text so parseNumber can choose the type, instead of
                // JsonReader reading it as a double.
                return parseNumber(in.nextString());
            case STRING:
                return in.nextString();
            case BEGIN_OBJECT:
                return readBundle(in);
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(readValue(in));
                }
                in.endArray();
                return list;
            default:
                // Reports a token that cannot start a value, together with its JSON path.
                throw new IOException("Unexpected " + in.peek() + " at " + in.getPath());
        }
    }

    private static Object parseNumber(String number) {
        // Example: "1.5" and "1e3" give 1.5 and 1000.0. "42" gives the int 42. "3000000000" gives
        // a long because it is above Integer.MAX_VALUE 2147483647. An integer text beyond the long
        // range makes Long.parseLong throw NumberFormatException.
        if (number.contains(".") || number.contains("e") || number.contains("E")) {
            return Double.parseDouble(number);
        }
        long value = Long.parseLong(number);
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return (int) value;
        }
        return value;
    }
}
