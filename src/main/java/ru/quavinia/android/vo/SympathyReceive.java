/*
 * Sympathy subtype adding no members; it only names a distinct type.
 */
package ru.quavinia.android.vo;

public class SympathyReceive extends Sympathy {
}
