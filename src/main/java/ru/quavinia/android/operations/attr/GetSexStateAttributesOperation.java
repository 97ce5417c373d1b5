/*
 * Loads the "sex_state" attribute list using its parent's parsing.
 */
package ru.quavinia.android.operations.attr;

public class GetSexStateAttributesOperation extends BaseGetAttributeOperation {

    public GetSexStateAttributesOperation() {
        super("info/attrs/sex_state");
    }

}
