/*
 * Concrete AppTheme that getInstance creates; it adds nothing and inherits both fragment factories
 * unchanged.
 */
package ru.quavinia.android;

class AppThemeImpl extends AppTheme {
}
