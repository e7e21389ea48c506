// Stand-in for Realm (not served, and its native library would not load on a desktop JVM): a small
// in-memory object store read from the configured file, default.realm, which holds JSON text:
// {"Hymn": [{...}, ...], "Person": [...], ...}, one array of objects a model class, keyed by the
// class's simple name. A field that holds a model with a @PrimaryKey (or a RealmList of them) is
// given as that key (or a list of keys); any other model field holds its object inline.
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;

    private final JSONObject data;
    private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();

    private Realm(JSONObject data) {
        this.data = data;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        defaultInstance = null;
    }

    public static Realm getDefaultInstance() {
        if (defaultInstance == null) {
            try {
                byte[] bytes = Files.readAllBytes(defaultConfiguration.file.toPath());
                defaultInstance = new Realm(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read " + defaultConfiguration.file, e);
            }
        }
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        for (RealmObject o : table(clazz).values()) {
            objects.add(clazz.cast(o));
        }
        return new RealmQuery<>(objects);
    }

    /** The objects of a model class by primary key (or by position), built on first use. */
    private Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
            JSONArray rows = data.optJSONArray(clazz.getSimpleName());
            Field key = primaryKey(clazz);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                RealmObject o = build(clazz, rows.optJSONObject(i));
                table.put(key == null ? i : get(key, o), o);
            }
        }
        return table;
    }

    private RealmObject build(Class<?> clazz, JSONObject row) {
        try {
            RealmObject o = (RealmObject) clazz.getDeclaredConstructor().newInstance();
            for (Field f : clazz.getDeclaredFields()) {
                if (!row.has(f.getName())) continue;
                f.setAccessible(true);
                Object value = row.get(f.getName());
                Class<?> type = f.getType();
                if (RealmList.class.isAssignableFrom(type)) {
                    Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                    RealmList<RealmObject> list = new RealmList<>();
                    JSONArray items = (JSONArray) value;
                    for (int i = 0; i < items.length(); i++) {
                        list.add(model(item, items.get(i)));
                    }
                    f.set(o, list);
                } else if (RealmObject.class.isAssignableFrom(type)) {
                    f.set(o, value == JSONObject.NULL ? null : model(type, value));
                } else if (type == long.class || type == Long.class) {
                    f.set(o, ((Number) value).longValue());
                } else if (type == int.class || type == Integer.class) {
                    f.set(o, ((Number) value).intValue());
                } else if (type == double.class || type == Double.class) {
                    f.set(o, ((Number) value).doubleValue());
                } else {
                    f.set(o, value == JSONObject.NULL ? null : value);
                }
            }
            return o;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException("Cannot read a " + clazz.getSimpleName() + ": " + row, e);
        }
    }

    /** A linked model by its primary key, or an embedded one from its JSON object. */
    private RealmObject model(Class<?> clazz, Object value) {
        if (primaryKey(clazz) == null) {
            return build(clazz, (JSONObject) value);
        }
        RealmObject linked = table(clazz).get(value);
        if (linked == null) {
            throw new IllegalStateException("No " + clazz.getSimpleName() + " with key " + value);
        }
        return linked;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    static Object get(Field field, Object o) {
        try {
            return field.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
