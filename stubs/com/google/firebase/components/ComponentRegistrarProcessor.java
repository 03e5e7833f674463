// Stand-in for Firebase components (com.google.firebase:firebase-components), which Maven Central
// does not serve: rewrites a registrar's components before they are registered.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrarProcessor {
    List<Component<?>> processRegistrar(ComponentRegistrar registrar);
}
