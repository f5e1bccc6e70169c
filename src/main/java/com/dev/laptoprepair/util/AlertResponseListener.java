/*
 * A single-method callback that receives a boolean named isOk.
 */
package com.dev.laptoprepair.util;

public interface AlertResponseListener {
    void isOk(boolean isOk);
}
