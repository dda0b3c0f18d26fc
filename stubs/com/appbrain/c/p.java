// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.c;

/**
 * A builder of messages, as a message's L() returns it.
 */
public interface p {
}
