/*
 * Builds the fixed 44-byte header that goes before PCM samples in a WAV file. Callers fill the
 * public numeric fields first. getHeader then writes every field in RIFF order: the numbers
 * little-endian through writeShort and writeInt, and the four-letter tags as single bytes through
 * writeChars. Nothing is computed here, so lengths and rates must already agree with each other.
 */
package main.com.mapzone_utils_camera.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte header of a PCM WAV file (little-endian).
 */
public class WaveHeader {
    public final char[] fileID = {'R', 'I', 'F', 'F'};
    public int fileLength;
    public final char[] wavTag = {'W', 'A', 'V', 'E'};
    public final char[] FmtHdrID = {'f', 'm', 't', ' '};
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public final char[] DataHdrID = {'d', 'a', 't', 'a'};
    public int DataHdrLeth;

    /**
     * The write order below is the file layout, and moving a line shifts every later field. The
     * total is 16 tag bytes, 5 ints of 4 bytes and 4 shorts of 2 bytes, which makes 44.
     */
    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeChars(bos, fileID);
        writeInt(bos, fileLength);
        writeChars(bos, wavTag);
        writeChars(bos, FmtHdrID);
        writeInt(bos, FmtHdrLeth);
        writeShort(bos, FormatTag);
        writeShort(bos, Channels);
        writeInt(bos, SamplesPerSec);
        writeInt(bos, AvgBytesPerSec);
        writeShort(bos, BlockAlign);
        writeShort(bos, BitsPerSample);
        writeChars(bos, DataHdrID);
        writeInt(bos, DataHdrLeth);
        bos.flush();
        return bos.toByteArray();
    }

    /**
     * The low byte goes first, so 16 bits per sample is written as 0x10, 0x00.
     */
    private static void writeShort(ByteArrayOutputStream bos, int s) {
        bos.write(s & 0xFF);
        bos.write((s >> 8) & 0xFF);
    }

    /**
     * For example, 44100 (0x0000AC44) is written as 0x44, 0xAC, 0x00, 0x00.
     */
    private static void writeInt(ByteArrayOutputStream bos, int n) {
        bos.write(n & 0xFF);
        bos.write((n >> 8) & 0xFF);
        bos.write((n >> 16) & 0xFF);
        bos.write((n >> 24) & 0xFF);
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits, so each char is written as one byte,
     * which fits the ASCII tags.
     */
    private static void writeChars(ByteArrayOutputStream bos, char[] id) {
        for (char c : id) {
            bos.write(c);
        }
    }
}
