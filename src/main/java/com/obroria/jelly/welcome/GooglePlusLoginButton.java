/*
 * Declares a class with no fields, constructors or methods beyond the implicit default
 * constructor.
 */
package com.obroria.jelly.welcome;

public class GooglePlusLoginButton {
}
