/*
 * An empty interface with no constants or methods.
 */
package com.dev.laptoprepair.util;

public interface AppConstants {
}
