package app.ui;

import java.nio.channels.FileChannel;

/**
 * Pairs a file channel with a byte position; note that the constructor takes the position first.
 */
public final class ChannelPosition {
    public final FileChannel channel;
    public final long position;

    public ChannelPosition(long l, FileChannel fileChannel) {
        this.channel = fileChannel;
        this.position = l;
    }
}
