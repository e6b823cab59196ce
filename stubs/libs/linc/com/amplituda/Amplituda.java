// Stand-in for the Amplituda audio library (not served by any registry here): reads the amplitudes and the duration of an
// audio file on the calling thread. A PCM WAV file gives the peak level of each 50 ms; an MP4/M4A
// file (the app's AAC recordings) gives its sound track's duration from its header, and for each
// 50 ms the size of the compressed frames in it (louder, busier sound takes more bytes), scaled so
// that the largest is 100. A file that is neither, or cannot be read, gives no amplitudes and a
// duration of 0.
package linc.com.amplituda;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the Amplituda library, which decodes the audio itself and so reads many formats, this
 * stub parses only PCM WAV chunks and MP4 boxes on its own. For MP4 its amplitudes measure
 * compressed frame sizes, not decoded sound levels, so they follow the library's values only
 * roughly.
 */
public class Amplituda {
    private static final String TAG = "Amplituda";
    private static final int WINDOW_MS = 50;

    public Amplituda(Context context) {
    }

    /**
     * The cache argument is ignored, so each call reads the file again, whereas the library can
     * store results by this setting and reuse them.
     */
    public AmplitudaProcessingOutput<File> processAudio(File audio, Cache cache) {
        List<Integer> amplitudes = new ArrayList<>();
        long durationMillis = 0;
        try (RandomAccessFile in = new RandomAccessFile(audio, "r")) {
            byte[] head = new byte[12];
            if (in.length() >= 12) {
                in.readFully(head);
            }
            String riff = new String(head, 0, 4, "US-ASCII");
            String wave = new String(head, 8, 4, "US-ASCII");
            String ftyp = new String(head, 4, 4, "US-ASCII");
            if (riff.equals("RIFF") && wave.equals("WAVE")) {
                durationMillis = readWav(in, amplitudes);
            } else if (ftyp.equals("ftyp")) {
                durationMillis = readMp4(in, amplitudes);
            }
        } catch (IOException | RuntimeException e) {
            // A file that cannot be read is only logged here and gives an empty result with a
            // duration of 0, where the library reports a failed decode as an error.
            Log.w(TAG, "cannot read " + audio, e);
            amplitudes.clear();
            durationMillis = 0;
        }
        return new AmplitudaProcessingOutput<>(new AmplitudaResult<>(audio, amplitudes, durationMillis));
    }

    private static int readLe16(RandomAccessFile in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    private static long readLe32(RandomAccessFile in) throws IOException {
        return readLe16(in) | (long) readLe16(in) << 16;
    }

    /** Reads a PCM WAV file (8 or 16 bits, any channel count) after its 12-byte header. */
    private static long readWav(RandomAccessFile in, List<Integer> amplitudes) throws IOException {
        int channels = 0;
        int sampleRate = 0;
        int bits = 0;
        while (in.getFilePointer() + 8 <= in.length()) {
            String id = readType(in);
            long size = readLe32(in);
            long next = in.getFilePointer() + size + (size & 1);
            if (id.equals("fmt ")) {
                int format = readLe16(in);
                channels = readLe16(in);
                sampleRate = (int) readLe32(in);
                in.skipBytes(6);
                bits = readLe16(in);
                if (format != 1 || (bits != 8 && bits != 16)) {
                    throw new IOException("not 8 or 16 bit PCM");
                }
            } else if (id.equals("data")) {
                if (channels == 0 || sampleRate == 0) {
                    throw new IOException("no format before the data");
                }
                int frameBytes = channels * bits / 8;
                long frames = Math.min(size, in.length() - in.getFilePointer()) / frameBytes;
                long windowFrames = Math.max(1, (long) sampleRate * WINDOW_MS / 1000);
                byte[] window = new byte[(int) (windowFrames * frameBytes)];
                for (long done = 0; done < frames; done += windowFrames) {
                    int count = (int) Math.min(windowFrames, frames - done);
                    in.readFully(window, 0, count * frameBytes);
                    int peak = 0;
                    for (int i = 0; i < count * channels; i++) {
                        int level = bits == 8 ? Math.abs((window[i] & 0xff) - 128) << 8
                                : Math.abs((short) ((window[2 * i] & 0xff) | window[2 * i + 1] << 8));
                        peak = Math.max(peak, level);
                    }
                    amplitudes.add(Math.min(100, peak * 100 / 32767));
                }
                return frames * 1000 / sampleRate;
            }
            in.seek(next);
        }
        throw new IOException("no data chunk");
    }

    private static String readType(RandomAccessFile in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, "US-ASCII");
    }

    /** Finds the first box of this type between start and end; returns its content start and end. */
    private static long[] findBox(RandomAccessFile in, long start, long end, String type) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xffffffffL;
            String boxType = readType(in);
            long content = position + 8;
            if (size == 1) {
                size = in.readLong();
                content += 8;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < content - position) {
                throw new IOException("bad box size");
            }
            if (boxType.equals(type)) {
                return new long[]{content, Math.min(position + size, end)};
            }
            position += size;
        }
        return null;
    }

    private static long[] path(RandomAccessFile in, long[] box, String... types) throws IOException {
        for (String type : types) {
            if (box == null) {
                return null;
            }
            box = findBox(in, box[0], box[1], type);
        }
        return box;
    }

    /** Reads the first sound track of an MP4 file. */
    private static long readMp4(RandomAccessFile in, List<Integer> amplitudes) throws IOException {
        long[] moov = findBox(in, 0, in.length(), "moov");
        if (moov == null) {
            throw new IOException("no moov box");
        }
        long position = moov[0];
        while (position < moov[1]) {
            long[] trak = findBox(in, position, moov[1], "trak");
            if (trak == null) {
                break;
            }
            position = trak[1];
            long[] hdlr = path(in, trak, "mdia", "hdlr");
            if (hdlr == null) {
                continue;
            }
            in.seek(hdlr[0] + 8);
            if (!readType(in).equals("soun")) {
                continue;
            }
            long[] mdhd = path(in, trak, "mdia", "mdhd");
            long[] stbl = path(in, trak, "mdia", "minf", "stbl");
            long[] stsz = path(in, stbl, "stsz");
            long[] stts = path(in, stbl, "stts");
            if (mdhd == null || stsz == null || stts == null) {
                throw new IOException("incomplete sound track");
            }
            in.seek(mdhd[0]);
            int version = in.readUnsignedByte();
            in.skipBytes(3 + (version == 1 ? 16 : 8));
            long timescale = in.readInt() & 0xffffffffL;
            long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
            if (timescale == 0) {
                throw new IOException("no timescale");
            }
            readFrameSizes(in, stsz, stts, timescale, amplitudes);
            return duration * 1000 / timescale;
        }
        throw new IOException("no sound track");
    }

    /** Adds up the compressed frame sizes of each 50 ms and scales them to 0-100. */
    private static void readFrameSizes(RandomAccessFile in, long[] stsz, long[] stts, long timescale,
                                       List<Integer> amplitudes) throws IOException {
        in.seek(stsz[0] + 4);
        long fixedSize = in.readInt() & 0xffffffffL;
        int sampleCount = in.readInt();
        long sizesAt = in.getFilePointer();
        in.seek(stts[0] + 4);
        int entries = in.readInt();
        long entryAt = in.getFilePointer();
        List<Long> windows = new ArrayList<>();
        long time = 0;
        int sample = 0;
        for (int e = 0; e < entries && sample < sampleCount; e++) {
            in.seek(entryAt + 8L * e);
            long count = in.readInt() & 0xffffffffL;
            long delta = in.readInt() & 0xffffffffL;
            for (long c = 0; c < count && sample < sampleCount; c++, sample++) {
                long size = fixedSize;
                if (fixedSize == 0) {
                    in.seek(sizesAt + 4L * sample);
                    size = in.readInt() & 0xffffffffL;
                }
                int window = (int) (time * 1000 / timescale / WINDOW_MS);
                while (windows.size() <= window) {
                    windows.add(0L);
                }
                windows.set(window, windows.get(window) + size);
                time += delta;
            }
        }
        long max = windows.isEmpty() ? 0 : Collections.max(windows);
        for (long bytes : windows) {
            amplitudes.add(max == 0 ? 0 : (int) (bytes * 100 / max));
        }
    }
}
