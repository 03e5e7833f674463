/*
 * Pairs a deferred computation, Task, with resolve, which takes one and returns an Object.
 */
package callback;

public interface Resolver {
    public interface Task {
        Object compute();
    }

    Object resolve(Task task);
}
