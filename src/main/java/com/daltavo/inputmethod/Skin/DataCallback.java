/*
 * Generic callback that hands back a result, a token and an error in one call.
 */
package com.daltavo.inputmethod.Skin;

public interface DataCallback<T, E, V> {

    public void onDataReciever(T result, E token, V error);
}
