// Stand-in for the push SDK (com.igexin.sdk): a pass-through message from the push channel.
package com.igexin.sdk.message;

/** A message whose payload the app defines (here a JSON object as bytes). */
public class GTTransmitMessage {
    /**
     * Only the payload is kept; the push SDK's message also carries task and message ids.
     */
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
