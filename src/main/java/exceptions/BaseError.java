/*
 * Abstract error base whose public constructor ignores its context argument.
 */
package exceptions;

import ja.q0_2;
import ja.y1_2;

import z9.g_2;

public abstract class BaseError extends y1_2 implements q0_2{
    public BaseError(g_2 context){
        this();
    }

    private BaseError(){}
}
