/*
 * Wraps every component from a Firebase ComponentRegistrar so that creating it is recorded as an
 * Android trace section named after the component. Components with a null name pass through
 * unchanged, and the returned list keeps the registrar's order.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        List wrapped = new ArrayList();
        for (Component component : registrar.getComponents()) {
            Component traced = component;
            final String name = component.getName();
            if (name != null) {
                // The unwrapped component is captured so the new factory calls its original
                // factory. Asking the wrapped component for its factory would return the wrapper
                // itself.
                final Component original = component;
                traced = component.withFactory(new ComponentFactory() {
                    @Override
                    public final Object create(ComponentContainer container) {
                        return TracingComponentRegistrar.runTraced(name, original, container);
                    }
                });
            }
            wrapped.add(traced);
        }
        return wrapped;
    }

    // Creates the component inside a trace section named after it.
    private static Object runTraced(String name, Component component, ComponentContainer container) {
        // endTrace sits in finally so the section is closed even when the factory throws, which
        // keeps each begin paired with an end.
        try {
            TraceSection.beginTrace(name);
            return component.getFactory().create(container);
        } finally {
            TraceSection.endTrace();
        }
    }
}
