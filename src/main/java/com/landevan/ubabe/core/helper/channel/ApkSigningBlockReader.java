package com.landevan.ubabe.core.helper.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * Pulls ID-keyed blocks out of an APK. Every failure is reported as null, never thrown to the
 * caller.
 */
public final class ApkSigningBlockReader {

    private ApkSigningBlockReader() {
    }

    public static String readBlockAsString(File apkFile, int blockId) {
        byte[] bytes = readBlock(apkFile, blockId);
        if (bytes == null)
            return null;

        try {
            // Java always supports "UTF-8", so the catch below is not expected to run.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the block with the given ID from the provided APK.
     *
     * @param apkFile APK file to read
     * @param blockId ID of the block
     * @return contents of the block or {@code null} if the block isn't there
     */
    public static byte[] readBlock(File apkFile, int blockId) {
        Map<Integer, ByteBuffer> blocks = readSigningBlocks(apkFile);
        if (blocks == null) {
            return null;
        }

        ByteBuffer block = blocks.get(blockId);
        if (block == null) {
            return null;
        }

        return copyBuffer(block);
    }

    /**
     * Copies only position..limit of the backing array, shifted by arrayOffset. For example,
     * offset 0, position 8 and limit 20 copy 12 bytes. The buffer must be array-backed.
     */
    private static byte[] copyBuffer(final ByteBuffer buffer) {
        return Arrays.copyOfRange(buffer.array(), buffer.arrayOffset() + buffer.position(),
                buffer.arrayOffset() + buffer.limit());
    }

    /**
     * Reads the blocks contained in the provided APK, keyed by their IDs.
     *
     * @param apkFile APK file to read
     * @return blocks contained in the APK or {@code null} if they could not be read
     */
    private static Map<Integer, ByteBuffer> readSigningBlocks(final File apkFile) {
        RandomAccessFile file = null;
        FileChannel channel = null;
        Map<Integer, ByteBuffer> blocks = null;
        try {
            file = new RandomAccessFile(apkFile, "r");
            channel = file.getChannel();
            // An IOException or ChannelException here leaves blocks null.
            blocks = SigningBlockParser.parseBlocks(SigningBlockParser.locate(channel).getBuffer());
        } catch (IOException ignored) {

        } catch (ChannelException ignored) {

        } finally {
            // Both are closed whatever happened. Close errors are ignored so they cannot replace
            // the result.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
        return blocks;
    }

}
