/*
 * Declares an empty helper class with no fields or methods.
 */
package com.weltaria.common.utils;

public class PreVersionHelper {
}
