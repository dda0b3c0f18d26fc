// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.message;

/**
 * A builder of messages, as a message's toBuilder() returns it.
 */
public interface MessageBuilder {
}
