// Stands in for jclasslib's AbstractStructureWithAttributes: a structure that holds attributes.
package org.gjt.jclasslib.structures;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStructureWithAttributes {

    final List<AttributeInfo> attributes = new ArrayList<>();

    public <T extends AttributeInfo> T findAttribute(Class<T> attributeInfoClass) {
        for (AttributeInfo attribute : attributes) {
            if (attributeInfoClass.isInstance(attribute)) {
                return attributeInfoClass.cast(attribute);
            }
        }
        return null;
    }
}
