// Stand-in for Firebase components (com.google.firebase:firebase-components), which Maven Central
// does not serve: a library's list of components.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
