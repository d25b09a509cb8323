// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of the proxy
// classes Realm's annotation processor generates. The in-memory stand-in stores plain model
// objects and generates no proxies, so no class implements it here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
