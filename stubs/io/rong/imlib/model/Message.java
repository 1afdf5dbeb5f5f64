/* Stand-in for the host IM SDK, which no registry serves: only what this library calls. */
package io.rong.imlib.model;

public class Message {
}
