// In-memory stand-in for the Firestore class DocumentSnapshot (one document's data as it was at read time).
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() { return data != null; }

    public String getId() { return reference.getId(); }

    public DocumentReference getReference() { return reference; }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) FirebaseFirestore.deepCopy(data);
    }

    public Object get(String field) {
        Object v = FirebaseFirestore.lookup(data, field);
        return v == FirebaseFirestore.MISSING ? null : FirebaseFirestore.deepCopy(v);
    }

    public String getString(String field) { return (String) get(field); }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public Double getDouble(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.doubleValue();
    }

    public Boolean getBoolean(String field) { return (Boolean) get(field); }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : valueType.cast(convert(getData(), valueType));
    }

    // ---- simple bean mapping used by toObject ----

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class<?> c) return c;
        if (type instanceof ParameterizedType p) return rawClass(p.getRawType());
        if (type instanceof WildcardType w) return rawClass(w.getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArg(Type type, int index) {
        if (type instanceof ParameterizedType p && p.getActualTypeArguments().length > index) {
            Type arg = p.getActualTypeArguments()[index];
            return arg instanceof WildcardType w ? w.getUpperBounds()[0] : arg;
        }
        return Object.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        Class<?> c = rawClass(type);
        if (value == null) return null;
        // A value outside int range wraps here; Firestore's mapper throws for it instead.
        if (c == int.class || c == Integer.class) return ((Number) value).intValue();
        if (c == long.class || c == Long.class) return ((Number) value).longValue();
        if (c == double.class || c == Double.class) return ((Number) value).doubleValue();
        if (c == float.class || c == Float.class) return ((Number) value).floatValue();
        if (c == short.class || c == Short.class) return ((Number) value).shortValue();
        if (c.isEnum() && value instanceof String s) return Enum.valueOf((Class<Enum>) c, s);
        // Any Collection type gets an ArrayList; Firestore's mapper converts only to List and
        // rejects other collection types.
        if (Collection.class.isAssignableFrom(c) && value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object e : list) out.add(convert(e, typeArg(type, 0)));
            return out;
        }
        if (Map.class.isAssignableFrom(c) && value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put(e.getKey(), convert(e.getValue(), typeArg(type, 1)));
            return out;
        }
        if (value instanceof Map<?, ?> map && !c.isAssignableFrom(Map.class)) return toBean((Map<String, Object>) map, c);
        return value;
    }

    private static Object toBean(Map<String, Object> map, Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) assign(bean, c, e.getKey(), e.getValue());
            return bean;
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Could not deserialize object of class " + c.getName(), ex);
        }
    }

    private static void assign(Object bean, Class<?> c, String name, Object value) throws ReflectiveOperationException {
        String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : c.getMethods()) {
            if (m.getName().equals("set" + cap) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                Object v = convert(value, m.getGenericParameterTypes()[0]);
                if (v != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(bean, v);
                return;
            }
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (String fieldName : new String[] {name, "is" + cap}) {
                try {
                    Field f = k.getDeclaredField(fieldName);
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Object v = convert(value, f.getGenericType());
                    if (v != null || !f.getType().isPrimitive()) f.set(bean, v);
                    return;
                } catch (NoSuchFieldException ignored) {
                    // try the next name / superclass
                }
            }
        }
    }
}
