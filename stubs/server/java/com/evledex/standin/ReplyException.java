package com.evledex.standin;

/**
 * Stand-in server part: thrown by an endpoint (or by Call helpers such as requireUser) to answer at
 * once with the given reply.
 */
public final class ReplyException extends RuntimeException {

    final Reply reply;

    public ReplyException(Reply reply) {
        super("reply " + reply.code());
        this.reply = reply;
    }
}
