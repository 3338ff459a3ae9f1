package app.ui;

import java.nio.channels.FileChannel;

/**
 * Pairs a file channel with its size in bytes; note that the constructor takes the size first.
 */
public final class ChannelPosition {
    public final FileChannel channel;
    public final long size;

    public ChannelPosition(long size, FileChannel fileChannel) {
        this.channel = fileChannel;
        this.size = size;
    }
}
