// Stand-in for the Adobe Pass AccessEnabler class SerializableNameValuePair (no registry serves it).
package com.adobe.adobepass.accessenabler.utils;

public class SerializableNameValuePair implements java.io.Serializable {
    private final String name;
    private final String value;

    public SerializableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
