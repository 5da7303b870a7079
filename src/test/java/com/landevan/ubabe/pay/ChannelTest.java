/*
 * Tests reading an install channel and its extras from a JSON value stored in an APK signing
 * block. Each case builds a small zip in a temporary file with apk(), which can insert a block of
 * id-value pairs made by pair() before the zip's central directory. The file is then read both
 * directly with readChannelInfo and through getChannel, by way of a context whose code path points
 * at it. A block with no pairs, or one that breaks a size or magic rule, must give null info and
 * the fallback channel.
 */
package com.landevan.ubabe.pay;

import android.content.ContextWrapper;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.channel.ChannelInfo;
import com.landevan.ubabe.core.helper.channel.ChannelReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ChannelTest extends AppTestBase {

    /**
     * Id of the pair whose value holds the channel JSON.
     */
    private static final int CHANNEL_ID = 0x71777777;
    /**
     * The 16 ASCII bytes that end a signing block.
     */
    private static final String MAGIC = "APK Sig Block 42";

    /**
     * Each apk() call gets a new file here, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // J32: the channel and extras come from the signing block; without a block the default is used
    @Test
    public void readsChannelFromSigningBlock() throws IOException {
        // A 40-byte pair with another id comes first, so the reader must skip pairs by their
        // length fields to reach the channel pair.
        byte[] pairs = concat(pair(0x7109871a, new byte[40], 0),
                pair(CHANNEL_ID, "{\"channel\":\"huawei\",\"campaign\":\"spring\"}".getBytes(StandardCharsets.UTF_8), 0));
        File apk = apk(pairs, 0, MAGIC);

        ChannelInfo info = ChannelReader.readChannelInfo(apk);
        assertEquals("huawei", info.getChannel());
        // Keys other than "channel" come back as extras.
        assertEquals(Collections.singletonMap("campaign", "spring"), info.getExtras());
        assertEquals("huawei", channelOf(apk));
        // A zip with no block gives the default passed to getChannel.
        assertEquals("official", channelOf(apk(null, 0, null)));
    }

    // Signing block rules: no magic, sizes that differ, a pair running past the block
    @Test
    public void brokenBlocksGiveTheDefault() throws IOException {
        byte[] json = "{\"channel\":\"huawei\"}".getBytes(StandardCharsets.UTF_8);
        // In order: the wrong magic; a leading size 8 more than the trailing one; a pair whose
        // length claims 9 bytes more than it holds.
        File[] broken = {apk(pair(CHANNEL_ID, json, 0), 0, "APK Sig Block 41"),
                apk(pair(CHANNEL_ID, json, 0), 8, MAGIC), apk(pair(CHANNEL_ID, json, 9), 0, MAGIC)};
        for (File apk : broken) {
            assertNull(ChannelReader.readChannelInfo(apk));
            assertEquals("official", channelOf(apk));
        }
    }

    private static String channelOf(final File apk) {
        // The wrapper answers getPackageCodePath with the test file, so getChannel reads that file
        // and not the app's own package.
        return ChannelReader.getChannel(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }
        }, "official");
    }

    /** A pair: uint64 length (4 + value, plus lengthDelta), uint32 id, value. */
    private static byte[] pair(int id, byte[] value, long lengthDelta) {
        // Eight bytes of length, four of id, then the value: a 40-byte value makes a 52-byte pair
        // whose length field is 44.
        return le(12 + value.length).putLong(4 + value.length + lengthDelta).putInt(id).put(value).array();
    }

    /** A small zip; with pairs, a signing block (first size off by sizeDelta) before its central directory. */
    private File apk(byte[] pairs, long sizeDelta, String magic) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // A single-entry zip, so the central directory and the end record are small and at known
        // places.
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(new byte[64]);
        zip.close();
        byte[] plain = bytes.toByteArray();
        byte[] out = plain;
        if (pairs != null) {
            // The size counts all bytes after the leading size field: the pairs, the trailing size
            // (8) and the magic (16).
            long size = pairs.length + 24;
            // Laid out as leading size, pairs, trailing size, magic: 52 bytes of pairs make an
            // 84-byte block with both sizes 76 unless sizeDelta changes the first.
            byte[] block = le(pairs.length + 32).putLong(size + sizeDelta).put(pairs).putLong(size)
                    .put(magic.getBytes(StandardCharsets.US_ASCII)).array();
            ByteBuffer eocd = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
            // With no zip comment the end record is the last 22 bytes, and its central directory
            // offset sits 6 bytes from the end.
            int centralDir = eocd.getInt(plain.length - 6);
            // The block goes right before the central directory, the place where it is looked for.
            out = concat(Arrays.copyOf(plain, centralDir), block,
                    Arrays.copyOfRange(plain, centralDir, plain.length));
            // The central directory moved by the block's length, so the end record's offset is
            // raised by as much to keep pointing at it.
            ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(out.length - 6, centralDir + block.length);
        }
        File file = folder.newFile();
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(out);
        stream.close();
        return file;
    }

    /**
     * Sizes and ids are all written little-endian, as the signing block and zip formats store
     * them.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
