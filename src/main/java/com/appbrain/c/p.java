package com.appbrain.c;

/**
 * A builder of messages, as a message's L() returns it.
 */
public interface p {
}
