/*
 * Callers send first once, then key for each later key frame and repeat between; frameNum and
 * idrId carry across calls, so one writer serves one stream.
 */
package com.seldeto.api;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera's video encoder: writes a real H.264 baseline stream (Annex B, 4-byte
 * start codes) of a computed picture. Key frames are IDR slices of I_PCM macroblocks (the samples
 * themselves), other frames are P slices that skip every macroblock.
 */
class H264Writer {
    final int width, height;
    private final int mbs;
    private int frameNum, idrId;

    H264Writer(int width, int height) {
        this.width = width;
        this.height = height;
        // Sizes not a multiple of 16 lose their leftover rows and columns: 100x50 gives 6x3
        // macroblocks, with no cropping signalled.
        this.mbs = (width / 16) * (height / 16);
    }

    /** The first frame of a stream: SPS, PPS and an IDR picture in one access unit. */
    byte[] first(byte[][] yuv) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, sps());
        nal(out, 0x68, pps());
        nal(out, 0x65, idr(yuv));
        return out.toByteArray();
    }

    byte[] key(byte[][] yuv) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x65, idr(yuv));
        return out.toByteArray();
    }

    /** A frame that repeats the previous picture. */
    byte[] repeat() {
        frameNum = (frameNum + 1) & 15;
        Bits b = new Bits();
        b.ue(0); b.ue(5); b.ue(0); b.u(frameNum, 4);
        b.u(0, 1); b.u(0, 1); b.u(0, 1);
        b.se(0); b.ue(1);
        b.ue(mbs);
        b.trailing();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x41, b.bytes());
        return out.toByteArray();
    }

    private byte[] sps() {
        Bits b = new Bits();
        b.u(66, 8); b.u(0xC0, 8); b.u(30, 8);
        b.ue(0); b.ue(0); b.ue(2); b.ue(1); b.u(0, 1);
        b.ue(width / 16 - 1); b.ue(height / 16 - 1);
        b.u(1, 1); b.u(1, 1); b.u(0, 1); b.u(0, 1);
        b.trailing();
        return b.bytes();
    }

    private byte[] pps() {
        Bits b = new Bits();
        b.ue(0); b.ue(0); b.u(0, 1); b.u(0, 1); b.ue(0); b.ue(0); b.ue(0);
        b.u(0, 1); b.u(0, 2); b.se(0); b.se(0); b.se(0);
        b.u(1, 1); b.u(0, 1); b.u(0, 1);
        b.trailing();
        return b.bytes();
    }

    /** yuv = {Y (width*height), U and V (a quarter each)}. */
    private byte[] idr(byte[][] yuv) {
        frameNum = 0;
        Bits b = new Bits();
        b.ue(0); b.ue(7); b.ue(0); b.u(0, 4); b.ue(idrId++ & 0xffff);
        b.u(0, 1); b.u(0, 1); b.se(0); b.ue(1);
        int cols = width / 16;
        for (int mb = 0; mb < mbs; mb++) {
            int x0 = (mb % cols) * 16, y0 = (mb / cols) * 16;
            b.ue(25);
            b.align();
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++) b.u(yuv[0][(y0 + y) * width + x0 + x] & 0xff, 8);
            for (int c = 1; c <= 2; c++)
                for (int y = 0; y < 8; y++)
                    for (int x = 0; x < 8; x++) b.u(yuv[c][(y0 / 2 + y) * (width / 2) + x0 / 2 + x] & 0xff, 8);
        }
        b.trailing();
        return b.bytes();
    }

    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0); out.write(0); out.write(0); out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte v : rbsp) {
            if (zeros == 2 && (v & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
    }

    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void u(int v, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) { out.write(cur); cur = 0; n = 0; }
            }
        }

        void ue(int v) {
            // Exp-Golomb: ue(25) writes 26, 11010, after four zeros.
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            u(0, len - 1);
            u(v + 1, len);
        }

        void se(int v) { ue(v <= 0 ? -2 * v : 2 * v - 1); }

        void align() { while (n != 0) u(0, 1); }

        void trailing() { u(1, 1); align(); }

        byte[] bytes() { return out.toByteArray(); }
    }
}
