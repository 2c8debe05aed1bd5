/*
 * Access units are gathered by add, then bytes lays the file out once: every sample sits in one
 * chunk in mdat, found through a single offset.
 */
package com.seldeto.api;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera's clip recorder: puts H.264 access units (Annex B, as H264Writer makes
 * them) into an MP4 file with one video track (ISO/IEC 14496-12 and -15: ftyp, moov with an
 * avc1 sample entry whose avcC holds the SPS and PPS, then mdat with length-prefixed NAL units).
 */
class Mp4Writer {
    private final int width, height, fps;
    private byte[] sps, pps;
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
    private final List<Integer> sizes = new ArrayList<>(), keys = new ArrayList<>();

    Mp4Writer(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    /** One access unit; its SPS and PPS go to the sample entry, the other NAL units to the sample. */
    void add(byte[] au, boolean key) {
        int size = 0;
        for (int start = next(au, 0), end; start < au.length; start = end) {
            end = next(au, start);
            // The next start code's four bytes are cut off; the last unit runs to the end. Only
            // 4-byte start codes split units.
            int stop = end == au.length ? end : end - 4;
            byte[] nal = java.util.Arrays.copyOfRange(au, start, stop);
            int type = nal[0] & 31;
            if (type == 7) sps = nal;
            else if (type == 8) pps = nal;
            else {
                samples.write(nal.length >>> 24); samples.write(nal.length >>> 16);
                samples.write(nal.length >>> 8); samples.write(nal.length);
                samples.write(nal, 0, nal.length);
                size += 4 + nal.length;
            }
        }
        sizes.add(size);
        // Key samples are stored 1-based, as the sync sample table counts them.
        if (key) keys.add(sizes.size());
    }

    /** The index after the next 4-byte start code from i, or the end. */
    private static int next(byte[] b, int i) {
        for (; i + 3 < b.length; i++)
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 0 && b[i + 3] == 1) return i + 4;
        return b.length;
    }

    byte[] bytes() throws IOException {
        byte[] ftyp = box("ftyp", w -> { w.writeBytes("isom"); w.writeInt(512); w.writeBytes("isomiso2avc1mp41"); });
        byte[] moov = moov(0);
        // moov is built twice: its size does not depend on the offset, so the first pass gives the
        // offset of the samples, after ftyp, moov and mdat's 8-byte header.
        moov = moov(ftyp.length + moov.length + 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ftyp);
        out.write(moov);
        out.write(box("mdat", w -> w.write(samples.toByteArray())));
        return out.toByteArray();
    }

    private byte[] moov(int dataOffset) throws IOException {
        int n = sizes.size(), ms = n * 1000 / fps;
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = full("mvhd", 0, w -> {
            w.writeInt(0); w.writeInt(0); w.writeInt(1000); w.writeInt(ms);
            w.writeInt(0x10000); w.writeShort(0x100); w.write(new byte[10]);
            for (int v : matrix) w.writeInt(v);
            w.write(new byte[24]); w.writeInt(2);
        });
        byte[] tkhd = full("tkhd", 3, w -> {
            w.writeInt(0); w.writeInt(0); w.writeInt(1); w.writeInt(0); w.writeInt(ms);
            w.write(new byte[8]); w.writeShort(0); w.writeShort(0); w.writeShort(0); w.writeShort(0);
            for (int v : matrix) w.writeInt(v);
            w.writeInt(width << 16); w.writeInt(height << 16);
        });
        byte[] mdhd = full("mdhd", 0, w -> {
            w.writeInt(0); w.writeInt(0); w.writeInt(fps); w.writeInt(n); w.writeShort(0x55C4); w.writeShort(0);
        });
        byte[] hdlr = full("hdlr", 0, w -> { w.writeInt(0); w.writeBytes("vide"); w.write(new byte[12]); w.writeBytes("Video\0"); });
        byte[] avcC = box("avcC", w -> {
            w.write(1); w.write(sps[1]); w.write(sps[2]); w.write(sps[3]); w.write(0xFF);
            w.write(0xE1); w.writeShort(sps.length); w.write(sps);
            w.write(1); w.writeShort(pps.length); w.write(pps);
        });
        byte[] avc1 = box("avc1", w -> {
            w.write(new byte[6]); w.writeShort(1); w.write(new byte[16]);
            w.writeShort(width); w.writeShort(height); w.writeInt(0x480000); w.writeInt(0x480000);
            w.writeInt(0); w.writeShort(1); w.write(new byte[32]); w.writeShort(24); w.writeShort(-1);
            w.write(avcC);
        });
        byte[] stbl = box("stbl", w -> {
            w.write(full("stsd", 0, s -> { s.writeInt(1); s.write(avc1); }));
            w.write(full("stts", 0, s -> { s.writeInt(1); s.writeInt(n); s.writeInt(1); }));
            w.write(full("stss", 0, s -> { s.writeInt(keys.size()); for (int k : keys) s.writeInt(k); }));
            w.write(full("stsc", 0, s -> { s.writeInt(1); s.writeInt(1); s.writeInt(n); s.writeInt(1); }));
            w.write(full("stsz", 0, s -> { s.writeInt(0); s.writeInt(n); for (int z : sizes) s.writeInt(z); }));
            w.write(full("stco", 0, s -> { s.writeInt(1); s.writeInt(dataOffset); }));
        });
        byte[] dinf = box("dinf", w -> w.write(full("dref", 0, d -> { d.writeInt(1); d.write(full("url ", 1, u -> { })); })));
        byte[] minf = box("minf", w -> {
            w.write(full("vmhd", 1, v -> { v.writeShort(0); v.write(new byte[6]); }));
            w.write(dinf);
            w.write(stbl);
        });
        byte[] mdia = box("mdia", w -> { w.write(mdhd); w.write(hdlr); w.write(minf); });
        byte[] trak = box("trak", w -> { w.write(tkhd); w.write(mdia); });
        return box("moov", w -> { w.write(mvhd); w.write(trak); });
    }

    interface Body {
        void write(DataOutputStream w) throws IOException;
    }

    private static byte[] box(String type, Body body) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        body.write(new DataOutputStream(content));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(out);
        w.writeInt(8 + content.size());
        w.writeBytes(type);
        content.writeTo(w);
        return out.toByteArray();
    }

    /** A box with a version (0) and flags. */
    private static byte[] full(String type, int flags, Body body) throws IOException {
        return box(type, w -> { w.writeInt(flags); body.write(w); });
    }
}
