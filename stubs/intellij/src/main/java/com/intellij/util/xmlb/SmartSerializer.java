// Stands in for IntelliJ's com.intellij.util.xmlb.SmartSerializer: writes a bean's read-write properties as option elements and reads them back.
package com.intellij.util.xmlb;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;

public class SmartSerializer {
    public void writeExternal(Object bean, Element element) {
        for (PropertyDescriptor property : properties(bean)) {
            Object value = invoke(property.getReadMethod(), bean);
            if (value != null) {
                element.addContent(new Option(property.getName(), value instanceof Enum ? ((Enum<?>) value).name() : value.toString()));
            }
        }
    }

    public void readExternal(Object bean, Element element) {
        for (PropertyDescriptor property : properties(bean)) {
            for (Content content : element.getContent()) {
                if (content instanceof Element && "option".equals(((Element) content).getName())) {
                    Element option = (Element) content;
                    if (property.getName().equals(option.getAttributeValue("name", Namespace.NO_NAMESPACE))) {
                        String value = option.getAttributeValue("value", Namespace.NO_NAMESPACE);
                        invoke(property.getWriteMethod(), bean, convert(value, property.getPropertyType()));
                    }
                }
            }
        }
    }

    /**
     * Converts only boolean, int and enum types and passes any other type through as the string,
     * whereas IntelliJ's serializer also converts types such as long and double.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String value, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
        if (type == int.class || type == Integer.class) return Integer.valueOf(value);
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equals(value)) return constant;
            }
            return null;
        }
        return value;
    }

    /**
     * Keeps only properties with both a getter and a setter; IntelliJ's serializer also writes and
     * reads public fields, which this stub skips.
     */
    private static PropertyDescriptor[] properties(Object bean) {
        try {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
            return java.util.Arrays.stream(info.getPropertyDescriptors())
                    .filter(p -> p.getReadMethod() != null && p.getWriteMethod() != null)
                    .toArray(PropertyDescriptor[]::new);
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object invoke(java.lang.reflect.Method method, Object bean, Object... args) {
        try {
            return method.invoke(bean, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An option element; kotlin-compiler's JDOM has no public constructors, so it is built as a subclass. */
    private static final class Option extends Element {
        Option(String optionName, String optionValue) {
            name = "option";
            namespace = Namespace.NO_NAMESPACE;
            setAttribute(new OptionAttribute("name", optionName));
            setAttribute(new OptionAttribute("value", optionValue));
        }
    }

    private static final class OptionAttribute extends Attribute {
        OptionAttribute(String attributeName, String attributeValue) {
            name = attributeName;
            namespace = Namespace.NO_NAMESPACE;
            value = attributeValue;
            type = Attribute.UNDECLARED_TYPE;
        }
    }
}
