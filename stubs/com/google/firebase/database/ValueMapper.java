// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): the mapping
// between Java values (beans, maps, lists, numbers) and the stored tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tree holds only null, Boolean, Long, Double, String and HashMap<String, Object> of these.
 * An empty map is no value at all.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    /** Turns a value written by the app into tree form. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        HashMap<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            // ServerValue.TIMESTAMP becomes the time of the write.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) {
                return System.currentTimeMillis();
            }
            for (Map.Entry<?, ?> e : in.entrySet()) {
                // Keys of any type are turned into strings with String.valueOf here, whereas the
                // real client throws DatabaseException for maps with non-string keys.
                put(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            // A list is stored as a map keyed "0", "1", ...
            int i = 0;
            for (Object item : (Collection<?>) value) {
                put(map, Integer.toString(i++), item);
            }
        } else {
            // Arrays and enums fall through to bean writing here. The real client rejects arrays
            // and writes an enum as its name. A bean with no properties gives null here instead of
            // the exception the real client throws.
            writeBean(value, map);
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object v = toTree(value);
        if (v != null) {
            map.put(key, v);
        }
    }

    private static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            // Whole numbers read back as Long, as they do from the server.
            return d == Math.rint(d) && Math.abs(d) <= Long.MAX_VALUE ? (Object) (long) d : (Object) d;
        }
        return n.longValue();
    }

    /** Public getters (getX, or isX for booleans) and public fields, less those marked @Exclude. */
    private static void writeBean(Object bean, Map<String, Object> map) {
        try {
            for (Method m : bean.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null && !map.containsKey(name)) {
                    put(map, name, m.invoke(bean));
                }
            }
            for (Field f : bean.getClass().getFields()) {
                if (isProperty(f) && !map.containsKey(f.getName())) {
                    put(map, f.getName(), f.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not write " + bean.getClass().getName(), e);
        }
    }

    private static String getterProperty(Method m) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        Class<?> type = m.getReturnType();
        if (n.startsWith("get") && n.length() > 3 && type != void.class) {
            return decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2 && (type == boolean.class || type == Boolean.class)) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    private static boolean isProperty(Field f) {
        int mod = f.getModifiers();
        return Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                && !f.isAnnotationPresent(Exclude.class);
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** Turns a tree value into the given type; Object gives maps, lists and plain values. */
    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return (T) plain(value);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if (!(raw == String.class ? value instanceof String : value instanceof Boolean)) {
                throw mismatch(value, raw);
            }
            return (T) value;
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(value instanceof Number)) {
                throw mismatch(value, raw);
            }
            return (T) toNumber((Number) value, raw);
        }
        // A String read into an enum type fails here, whereas the real client reads an enum from
        // its name.
        if (!(value instanceof Map)) {
            throw mismatch(value, raw);
        }
        Map<String, Object> map = (Map<String, Object>) value;
        if (Map.class.isAssignableFrom(raw)) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                out.put(e.getKey(), fromTree(e.getValue(), typeArgument(type, 1)));
            }
            return (T) out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> items = asList(map);
            if (items == null) {
                throw mismatch(value, raw);
            }
            ArrayList<Object> out = new ArrayList<>();
            for (Object item : items) {
                out.add(fromTree(item, typeArgument(type, 0)));
            }
            return (T) out;
        }
        return (T) readBean(map, raw);
    }

    private static Object toNumber(Number n, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            // intValue truncates and wraps values outside the 32-bit range without warning,
            // whereas the real client throws for such values.
            return n.intValue();
        }
        if (type == long.class || type == Long.class) {
            return n.longValue();
        }
        if (type == double.class || type == Double.class) {
            return n.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        throw mismatch(n, type);
    }

    /** Maps whose keys are 0, 1, 2, ... (a few gaps allowed) read back as lists. */
    private static Object plain(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        List<Object> list = asList(map);
        if (list != null) {
            list.replaceAll(ValueMapper::plain);
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), plain(e.getValue()));
        }
        return out;
    }

    private static List<Object> asList(Map<?, ?> map) {
        int max = -1;
        for (Object key : map.keySet()) {
            String k = (String) key;
            if (!k.matches("0|[1-9][0-9]{0,8}")) {
                return null;
            }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (max >= 2 * map.size()) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            list.add(map.get(Integer.toString(i)));
        }
        return list;
    }

    /** Builds a bean with its no-argument constructor, then fills it through setters or public fields. */
    private static Object readBean(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Method setter = findSetter(type, e.getKey());
                if (setter != null) {
                    setter.setAccessible(true);
                    Object arg = fromTree(e.getValue(), setter.getGenericParameterTypes()[0]);
                    setter.invoke(bean, arg);
                    continue;
                }
                // A key with no matching setter or public field is dropped silently here, whereas
                // the real client logs a warning for it by default.
                for (Field f : type.getFields()) {
                    if (isProperty(f) && f.getName().equals(e.getKey())) {
                        f.set(bean, fromTree(e.getValue(), f.getGenericType()));
                    }
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " does not define a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not read " + type.getName(), e);
        }
    }

    private static Method findSetter(Class<?> type, String property) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String n = m.getName();
                if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)
                        && decapitalize(n.substring(3)).equals(property)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    /**
     * Every conversion failure in this stub is an IllegalArgumentException, whereas the real
     * client throws DatabaseException.
     */
    private static IllegalArgumentException mismatch(Object value, Class<?> type) {
        return new IllegalArgumentException("Failed to convert value of type "
                + value.getClass().getName() + " to " + type.getName());
    }
}
