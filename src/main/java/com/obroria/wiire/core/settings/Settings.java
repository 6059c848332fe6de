/*
 * Declares an empty public class with no fields or methods.
 */
package com.obroria.wiire.core.settings;

public class Settings {
}
