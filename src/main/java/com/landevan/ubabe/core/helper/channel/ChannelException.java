/*
 * Checked exception for channel-reading failures; readSigningBlocks catches it and returns null
 * instead of passing it on.
 */
package com.landevan.ubabe.core.helper.channel;

public class ChannelException extends Exception {

    private static final long serialVersionUID = 1L;

    public ChannelException( String message ) {
        super( message );
    }

    public ChannelException( String message, Throwable cause ) {
        super( message, cause );
    }

}
