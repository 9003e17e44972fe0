/* Stand-in for Adobe Primetime TVSDK: MetadataNode (no registry serves it). */
package com.adobe.mediacore.metadata;

import java.util.HashMap;
import java.util.Map;

public class MetadataNode implements Metadata {
	private final Map<String, String> values = new HashMap<String, String>();
	private final Map<String, Metadata> nodes = new HashMap<String, Metadata>();

	public void setValue(String key, String value) { values.put(key, value); }

	public String getValue(String key) { return values.get(key); }

	public void setNode(String key, Metadata node) { nodes.put(key, node); }

	public Metadata getNode(String key) { return nodes.get(key); }

	@Override
	public boolean containsKey(String key) { return values.containsKey(key) || nodes.containsKey(key); }
}
