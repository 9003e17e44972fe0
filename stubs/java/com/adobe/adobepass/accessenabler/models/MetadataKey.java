// Stand-in for the Adobe Pass AccessEnabler class MetadataKey (no registry serves it).
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;

import java.util.HashMap;

public class MetadataKey {
    private final int key;
    private final HashMap<String, String> arguments = new HashMap<>();

    public MetadataKey(int key) {
        this.key = key;
    }

    // A later argument with the same name replaces an earlier one.
    public void addArgument(SerializableNameValuePair a) {
        arguments.put(a.getName(), a.getValue());
    }
    public String getArgument(String name) { return arguments.get(name); }
}
