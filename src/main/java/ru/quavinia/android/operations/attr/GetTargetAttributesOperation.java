/*
 * Loads the "target" attribute list using its parent's parsing.
 */
package ru.quavinia.android.operations.attr;

public class GetTargetAttributesOperation extends BaseGetAttributeOperation {

    public GetTargetAttributesOperation() {
        super("info/attrs/target");
    }

}
