// Stand-in for the push SDK (com.igexin.sdk): the result of a command sent to the push channel.
package com.igexin.sdk.message;

/** Result of a command; action tells which command. */
public class GTCmdMessage {
    /**
     * Unlike the push SDK's class, this one has no getter for action.
     */
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + "}";
    }
}
