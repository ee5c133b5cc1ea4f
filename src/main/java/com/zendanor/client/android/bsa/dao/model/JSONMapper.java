package com.zendanor.client.android.bsa.dao.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON key a field of a catalogue item is read from, and how the parser reads its
 * value (valueType: 0 text, 1 int, 2 decimal, 3 the additionalInfo JSON array).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONMapper {

	String tagName();

	int valueType();
}
