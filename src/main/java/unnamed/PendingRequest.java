/*
 * Wraps a message type and a ready-made payload so it can be written out, and records when it has
 * been written and when a reply has arrived. write and read each set their flag and then wake
 * every thread waiting on the optional lock. A caller can therefore wait on that lock and test
 * sent or received after waking.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class PendingRequest
        implements Persistable {
    private final int messageType;
    private final byte[] payload;
    private final boolean expectsReply;
    /**
     * Null when built with the three-argument constructor, in which case both write and read skip
     * the notification.
     */
    private final Object lock;
    public boolean sent;
    public boolean received;

    public final boolean isPersistent() {
        return this.expectsReply;
    }

    /**
     * Reads nothing from the input; any call counts as the reply and always returns true.
     */
    public final boolean read(final DataInput dataInput) {
        this.received = true;
        if (this.lock != null) {
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
        return true;
    }

    public PendingRequest(final int messageType, final byte[] payload, final boolean expectsReply, final Object lock) {
        this.messageType = messageType;
        this.payload = payload;
        this.expectsReply = expectsReply;
        this.lock = lock;
    }

    public PendingRequest(final int messageType, final byte[] payload, final boolean expectsReply) {
        this(messageType, payload, expectsReply, null);
    }

    @Override
    public final int getTypeId() {
        return this.messageType;
    }

    @Override
    public final void write(final DataOutput dataOutput) throws IOException {
        // The payload goes out as raw bytes with no length prefix, and sent is set only after the
        // write returns without throwing.
        dataOutput.write(this.payload);
        this.sent = true;
        if (this.lock != null) {
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }
}
