// Stand-in for Firebase components (com.google.firebase:firebase-components), which Maven Central
// does not serve: a named component and the factory that creates it. Only the members the app
// calls; no Firebase runtime makes components here.
package com.google.firebase.components;

/**
 * Unlike Firebase's Component, there is no builder, no dependencies and no provided interfaces
 * here.
 */
public final class Component<T> {

    private final String name;
    private final ComponentFactory<T> factory;

    private Component(String name, ComponentFactory<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    public String getName() {
        return name;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    /** The same component, created by another factory. */
    public Component<T> withFactory(ComponentFactory<T> factory) {
        return new Component<T>(name, factory);
    }
}
