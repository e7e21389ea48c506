// Stand-in for Realm's query (Realm is not served). Conditions are joined by AND; or() joins the
// next condition (or group) to the one before it, so a.or().b.c means (a OR b) AND c, and a query
// that starts with a condition keeps it for all that follows. A dotted field name such as
// "authors.id" follows links, and a condition on it holds when any linked value meets it.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final List<E> objects;
    /** Open groups, innermost first; a group is a list of AND terms, each a list of OR choices. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private final Deque<Boolean> orBeforeGroup = new ArrayDeque<>();
    private boolean or = false;

    RealmQuery(List<E> objects) {
        this.objects = objects;
        groups.push(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(o -> values(o, field).contains(value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(o -> values(o, field).contains(value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return add(o -> !values(o, field).contains(value));
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, true);
    }

    public RealmQuery<E> contains(String field, String value, boolean caseSensitive) {
        String wanted = caseSensitive ? value : value.toLowerCase(Locale.ROOT);
        return add(o -> {
            for (Object v : values(o, field)) {
                String s = String.valueOf(v);
                if ((caseSensitive ? s : s.toLowerCase(Locale.ROOT)).contains(wanted)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> or() {
        or = true;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        orBeforeGroup.push(or);
        or = false;
        groups.push(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> group = groups.pop();
        or = orBeforeGroup.pop();
        return add(o -> matches(group, o));
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E o : objects) {
            if (matches(groups.getLast(), o)) found.add(o);
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String field, boolean ascending) {
        RealmResults<E> found = findAll();
        Comparator<E> order = (a, b) -> ((Comparable) values(a, field).get(0)).compareTo(values(b, field).get(0));
        found.sort(ascending ? order : order.reversed());
        return found;
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        if (or && !group.isEmpty()) {
            group.get(group.size() - 1).add(condition);
        } else {
            group.add(new ArrayList<>(Collections.singletonList(condition)));
        }
        or = false;
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object o) {
        for (List<Predicate<Object>> term : group) {
            if (term.stream().noneMatch(p -> p.test(o))) return false;
        }
        return true;
    }

    /** The values a (dotted) field name reaches from an object, through links and lists. */
    private static List<Object> values(Object o, String path) {
        List<Object> current = Collections.singletonList(o);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item == null) continue;
                Object v = Realm.get(field(item.getClass(), name), item);
                if (v instanceof Collection) next.addAll((Collection<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getSimpleName());
    }
}
