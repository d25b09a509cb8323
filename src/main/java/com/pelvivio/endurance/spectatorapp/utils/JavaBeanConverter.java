package com.pelvivio.endurance.spectatorapp.utils;

import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns beans into maps keyed by their field names (the rows of the list adapters) and back.
 * Values keep their type in memory; after a trip through stored JSON (numbers as doubles, objects
 * as maps) they are converted back to the field's type through the storage Gson.
 */
public class JavaBeanConverter {

    /**
     * Null beans are dropped, so the result may be shorter than the input; a null input gives an
     * empty list.
     */
    public static List<Map<String, Object>> convertToMapList(List<Object> beans) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (beans == null) {
            return list;
        }
        for (Object bean : beans) {
            if (bean != null) {
                list.add(convertToMap(bean));
            }
        }
        return list;
    }

    private static Map<String, Object> convertToMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        // Walks from the subclass up. The containsKey check keeps the subclass field when a
        // superclass declares one of the same name.
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!isBeanField(field) || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Values go in as they are. Nested beans and lists are not converted, and the
                    // map shares them with the bean.
                    map.put(field.getName(), field.get(bean));
                } catch (Exception e) {
                    // A field that cannot be read stays out of the row.
                }
            }
        }
        return map;
    }

    /**
     * A new bean of the type (it needs a no-argument constructor) with every field named in the
     * map set from it; null when the type cannot be made.
     */
    public static <T> T convertToBean(Map<String, Object> map, Class<T> type) {
        T bean;
        try {
            // getDeclaredConstructor also finds a private no-argument constructor. A missing
            // constructor, or one that throws, makes this return null.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
        if (map == null) {
            return bean;
        }
        // Keys with no matching settable field are ignored.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Field field = findField(type, entry.getKey());
            if (field == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(bean, toFieldValue(field, entry.getValue()));
            } catch (Exception e) {
                // A value that does not fit its field leaves the field at its default.
            }
        }
        return bean;
    }

    /**
     * Gives o as is, unwraps a Participant, or maps o's JSON form (for example a row map) through
     * the storage Gson. It returns null when o is null or does not map.
     */
    public static ParticipantEntity convertToParticipantEntity(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof ParticipantEntity) {
            return (ParticipantEntity) o;
        }
        if (o instanceof Participant) {
            return ((Participant) o).getParticipantEntity();
        }
        try {
            Gson gson = StorageUtils.getDefaultGson();
            return gson.fromJson(gson.toJsonTree(o), ParticipantEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps a new Participant around the entity unless o already is one.
     */
    public static Participant convertToParticipant(Object o) {
        if (o instanceof Participant) {
            return (Participant) o;
        }
        ParticipantEntity entity = convertToParticipantEntity(o);
        return entity == null ? null : new Participant(entity);
    }

    private static boolean isBeanField(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic();
    }

    private static Field findField(Class<?> type, String name) {
        for (; type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Final, static and transient fields are passed over, and the search goes on to
                // the superclass.
                if (isBeanField(field) && !Modifier.isFinal(field.getModifiers())) {
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object toFieldValue(Field field, Object value) {
        if (value == null) {
            // Null for a primitive field makes field.set throw, and the catch leaves the default
            // in place. Object fields are set to null.
            return field.getType().isPrimitive() ? null : value;
        }
        // Compared against the wrapper type, so a Double fits a double field as is. An Integer
        // does not fit a long field and goes through Gson instead.
        if (wrap(field.getType()).isInstance(value)) {
            return value;
        }
        Gson gson = StorageUtils.getDefaultGson();
        // The generic type lets a list of maps come back as a list of the element type. A stored
        // 3.0 for an int field becomes 3.
        return gson.fromJson(gson.toJsonTree(value), field.getGenericType());
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // The only primitive left for a field is char.
        return Character.class;
    }
}
