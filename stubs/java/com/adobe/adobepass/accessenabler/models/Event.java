// Stand-in for the Adobe Pass AccessEnabler class Event (no registry serves it).
package com.adobe.adobepass.accessenabler.models;

public class Event {
}
