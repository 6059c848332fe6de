/*
 * Represents a data element in the jabber:client namespace that carries a server timestamp
 * attribute; the nested Provider builds one from the element's attributes when Smack parses it,
 * and getTimestamp exposes the value as a number.
 */
package com.obroria.wiire.core.service;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class ServerTimeProvider implements PacketExtension {
    public final static String NAMESPACE = "jabber:client";
    public final static String ELEMENT_NAME = "data";

    public static class Provider extends EmbeddedExtensionProvider {

        @Override
        protected PacketExtension createReturnExtension(String currentElement,
                                                        String currentNamespace, Map<String, String> attributeMap,
                                                        List<? extends PacketExtension> content) {
            // A missing attribute stores null, which getTimestamp turns into null.
            return new ServerTimeProvider(attributeMap.get("timestamp"));
        }
    }

    private String timestamp;

    public ServerTimeProvider(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns null rather than throwing when the attribute is absent or not a decimal long.
     */
    public Long getTimestamp() {
        try {
            return Long.parseLong(timestamp);
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public CharSequence toXML() {
        return null;
    }

    @Override
    public String getElementName() { return ELEMENT_NAME; }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
