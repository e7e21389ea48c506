// Stand-in for Realm's model base class (Realm is not served).
package io.realm;

public abstract class RealmObject {
}
