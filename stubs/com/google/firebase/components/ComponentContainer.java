// Stand-in for Firebase components (com.google.firebase:firebase-components), which Maven Central
// does not serve: what a component factory creates its component from. No member is called.
package com.google.firebase.components;

/**
 * The real get methods are absent here.
 */
public interface ComponentContainer {
}
