// Stand-in for Crashlytics Answers' CustomEvent (com.crashlytics.android.answers). It does no
// network.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with attributes, logged by Answers.logCustom.
 */
public class CustomEvent {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        // Every attribute is kept as given in this stub, unlike real Answers, which limits how
        // many attributes an event keeps and how long they may be.
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "custom: " + name + " " + attributes;
    }
}
