/*
 * Checks the two size fields SeqParameterSet.read takes from SPS bytes written in hex. Each test
 * expects the pixel size in 16-pixel units, less one.
 */
package com.lansaTro.camera.view;

import org.junit.Test;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;

/** The picture size read from an SPS (after its NAL header byte), as RecordConfigration reads it; SPSs made by x264. */
public class SeqParameterSetTest {

    static SeqParameterSet read(String hex) {
        byte[] b = new byte[hex.length() / 2];
        // Each pair of hex digits gives one byte; a pair above 7f, such as ff, parses to 255, and
        // the cast keeps its low eight bits, -1.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return SeqParameterSet.read(ByteBuffer.wrap(b));
    }

    /** High profile, 1920x1080 (1088 coded), with emulation-prevention bytes. */
    @Test
    public void highProfile1080p() {
        SeqParameterSet sps = read("640028acd940780227e5c044000003000400000300083c60c658");
        assertEquals(1920 / 16 - 1, sps.picWidthInMbsMinus1);
        assertEquals(1088 / 16 - 1, sps.picHeightInMapUnitsMinus1);
    }

    /** Constrained baseline, 352x288. */
    @Test
    public void baselineCif() {
        SeqParameterSet sps = read("42c00cd9016096c044000003000400000300083c50a920");
        assertEquals(352 / 16 - 1, sps.picWidthInMbsMinus1);
        assertEquals(288 / 16 - 1, sps.picHeightInMapUnitsMinus1);
    }
}
