// Stand-in for the Adobe Pass AccessEnabler class AccessEnablerException (no registry serves it).
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception {
    public AccessEnablerException(String message) {
        super(message);
    }
}
