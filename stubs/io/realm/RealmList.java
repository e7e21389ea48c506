// Stand-in for Realm's list of linked or embedded objects (Realm is not served).
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
