/*
 * Passes an exception to the handler returned by Thread's static getUncaughtExceptionPreHandler
 * method, but only on API levels 26 and 27. The method is looked up by reflection on the first
 * call. The outcome of that lookup, including failure, is cached in a volatile field, so later
 * calls skip reflection.
 */
package exceptions;

import android.os.Build;

import ja.f0_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import q9.a_2;
import q9.g_2;

public final class ThreadPreHandler extends a_2 implements f0_2 {
    /**
     * Holds this object until the lookup runs, then the found Method or null; volatile so other
     * threads see the cached result.
     */
    private volatile Object _preHandler;

    public ThreadPreHandler() {
        super(f0_2.k);
        this._preHandler = this;
    }

    private final Method findPreHandler() {
        Object pre = _preHandler;
        if (pre
                != this) {
            return (Method) pre;
        }

        Method result = null;
        try {
            Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // A non-public or non-static match counts as absent, since it is invoked later with a
            // null receiver.
            if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())) {
                result = m;
            } else {
                result = null;
            }
        }
        catch (Throwable throwable) {
            result = null;
        }

        _preHandler = result;
        return result;
    }

    @Override
    public void F(g_2 context,
                  Throwable exception) throws IllegalAccessException, InvocationTargetException {
        // Outside API levels 26 and 27 the call does nothing.
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Method method = findPreHandler();
            Object pre = method != null ? method.invoke((Object) null) : null;
            // A lookup that failed, or a returned object that is not a handler, means the
            // exception is not passed on.
            Thread.UncaughtExceptionHandler preHandler = pre instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) pre : null;
            if (preHandler != null) {
                preHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
