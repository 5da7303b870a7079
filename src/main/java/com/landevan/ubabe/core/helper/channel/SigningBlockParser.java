/*
 * Reads the APK Signing Block of an APK through a FileChannel. locate first finds the ZIP end of
 * central directory record to learn where the central directory starts, checks the magic in the 24
 * bytes just before it, and then reads the whole block using the size stored there. parseBlocks
 * walks the ID-value pairs of that block and returns views of their values without copying bytes.
 * All file reads go through read, which fills a fresh little-endian heap buffer.
 */
package com.landevan.ubabe.core.helper.channel;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block, which sits right before the ZIP central directory, and splits it
 * into its ID-value pairs. All numbers in the block are little-endian.
 *
 * <pre>
 * uint64 size (counts everything after this field)
 * repeated: uint64 pair length, uint32 id, value (pair length - 4 bytes)
 * uint64 size (same value as the first)
 * 16 bytes magic "APK Sig Block 42"
 * </pre>
 */
public final class SigningBlockParser {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    /**
     * Size of the end record without its comment; the comment length is a 16-bit field, so the
     * comment holds at most 0xffff bytes.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_MAX_COMMENT = 0xffff;
    /** Size field plus magic at the end of the block. */
    private static final int FOOTER_SIZE = 24;
    /** "APK Sig " and "Block 42" read as little-endian longs. */
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    private SigningBlockParser() {
    }

    /**
     * The whole signing block, size prefix included, as read from the file.
     */
    public static final class Block {

        private final ByteBuffer buffer;

        Block(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        /**
         * Array-backed and little-endian, positioned at the block's first size field.
         */
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /**
     * Reads the signing block of the APK open on the channel.
     *
     * @throws ChannelException when the file has no end of central directory, no signing block or
     *                          a block whose sizes do not agree
     */
    public static Block locate(FileChannel channel) throws IOException, ChannelException {
        long centralDirOffset = findCentralDirectoryOffset(channel);
        // There must be room for the 24-byte footer and the 8-byte leading size, 32 bytes in all.
        if (centralDirOffset < FOOTER_SIZE + 8) {
            throw new ChannelException("No APK Signing Block before the central directory");
        }

        ByteBuffer footer = read(channel, centralDirOffset - FOOTER_SIZE, FOOTER_SIZE);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new ChannelException("No APK Signing Block before the central directory");
        }

        // The size excludes its own 8 bytes. A negative value is an unsigned size too big to hold.
        long size = footer.getLong(0);
        // Below 24 the block could not hold its own footer; the upper bound keeps size + 8 within
        // an int for the buffer below.
        if (size < FOOTER_SIZE || size > Integer.MAX_VALUE - 8) {
            throw new ChannelException("APK Signing Block size out of range: " + size);
        }
        // Example: a central directory at 4096 with size 1000 gives a block starting at 3088 that
        // is 1008 bytes long.
        long start = centralDirOffset - (size + 8);
        if (start < 0) {
            throw new ChannelException("APK Signing Block offset out of range: " + start);
        }

        ByteBuffer block = read(channel, start, (int) (size + 8));
        if (block.getLong(0) != size) {
            throw new ChannelException("APK Signing Block sizes differ: " + block.getLong(0) + " and " + size);
        }
        return new Block(block);
    }

    /**
     * Splits the block into ID-keyed values, in file order. Each value is a view of the block's
     * own array, from its position to its limit.
     *
     * @throws ChannelException when a pair length is below 4 or runs past the pairs
     */
    public static Map<Integer, ByteBuffer> parseBlocks(ByteBuffer block) throws ChannelException {
        // duplicate leaves the caller's position alone but resets the byte order to big-endian, so
        // the order is set again.
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // The pairs end where the trailing size and magic begin; the leading 8-byte size is
        // skipped next.
        int end = pairs.limit() - FOOTER_SIZE;
        if (end < pairs.position() + 8) {
            throw new ChannelException("APK Signing Block too small: " + pairs.remaining());
        }
        pairs.position(pairs.position() + 8);

        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        int index = 0;
        while (pairs.position() < end) {
            index++;
            if (end - pairs.position() < 8) {
                throw new ChannelException("Not enough data for the length of pair #" + index);
            }
            long length = pairs.getLong();
            // A pair needs at least 4 bytes for its id; the upper check also keeps length within
            // an int for the cast below.
            if (length < 4 || length > end - pairs.position()) {
                throw new ChannelException("Bad length of pair #" + index + ": " + length);
            }
            int id = pairs.getInt();
            // Example: at position 8 a length of 12 is read, the id sits at 16, and the value
            // covers bytes 20 to 28, where the next pair starts.
            int valueEnd = pairs.position() + (int) length - 4;

            ByteBuffer value = pairs.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            value.limit(valueEnd);
            // A repeated id keeps its first place in the map but takes the later value.
            values.put(id, value);

            pairs.position(valueEnd);
        }
        return values;
    }

    /**
     * Scans back from the end over a comment of up to 65535 bytes for the end of central directory
     * record whose comment length reaches exactly to the end of the file.
     */
    private static long findCentralDirectoryOffset(FileChannel channel) throws IOException, ChannelException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new ChannelException("Not a ZIP file: " + fileSize + " bytes");
        }

        // The record with the longest possible comment starts this many bytes from the end;
        // smaller files are read whole.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + EOCD_MAX_COMMENT);
        long tailStart = fileSize - tailSize;
        ByteBuffer tail = read(channel, tailStart, tailSize);

        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            // A signature alone could be comment bytes, so the comment length must also reach
            // exactly to the end. Example: with a 10-byte comment the record sits at tailSize - 32
            // and its length field reads 10.
            if (tail.getInt(pos) == EOCD_SIGNATURE
                    && (tail.getShort(pos + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - pos) {
                // Read as unsigned 32 bits.
                long offset = tail.getInt(pos + 16) & 0xffffffffL;
                // The central directory must start at or before its own end record.
                if (offset > tailStart + pos) {
                    throw new ChannelException("Central directory offset past its end record: " + offset);
                }
                return offset;
            }
        }
        throw new ChannelException("No ZIP end of central directory record");
    }

    /**
     * Reads exactly size bytes at offset into a new heap buffer, positioned at 0.
     */
    private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            // A positional read may return fewer bytes than asked, hence the loop; it does not
            // move the channel's own position.
            int n = channel.read(buffer, offset + buffer.position());
            if (n < 0) {
                throw new EOFException("End of file at " + (offset + buffer.position()));
            }
        }
        buffer.flip();
        return buffer;
    }
}
