// Stand-in for Firebase components (com.google.firebase:firebase-components), which Maven Central
// does not serve: creates one component's instance.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
