/*
 * A Smack packet extension carrying the ID of a received message, serialized as a single empty
 * element in its own namespace.
 */
package com.obroria.wiire.core.service;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * getElementName and getNamespace return the same constants that toXML writes, so the three must
 * stay in step.
 */
public class AckReceivedProvider implements PacketExtension {
    public static final String NAMESPACE = "mx:obroria:extensions:ackreceived";
    public static final String ELEMENT_NAME = "ack_received";

    private String messageId;


    public AckReceivedProvider(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public CharSequence toXML() {
        // Example: ID abc yields <ack_received xmlns='mx:obroria:extensions:ackreceived'
        // id='abc'/>.
        return "<" + ELEMENT_NAME + " xmlns='" + NAMESPACE + "' id='" + messageId + "'/>";
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
