/*
 * Parses an SPS payload only as far as the picture size in macroblock units. read first strips
 * emulation-prevention bytes into an RBSP array. It then walks the fields in syntax order with u,
 * ue and se, reading and discarding everything before the size so the cursor lands on it. bit is
 * the one cursor all readers share, so every field must be read exactly once and in order.
 */
package com.lansaTro.camera.view;

import java.nio.ByteBuffer;

/**
 * H.264 sequence parameter set (ITU-T H.264 7.3.2.1.1), read as far as the picture size. The
 * buffer holds the SPS payload after the start code and the NAL header byte.
 */
public class SeqParameterSet {
	public int picWidthInMbsMinus1;
	public int picHeightInMapUnitsMinus1;

	private byte[] data;
	private int bit = 0;

	private SeqParameterSet(byte[] data) {
		this.data = data;
	}

	public static SeqParameterSet read(ByteBuffer buf) {
		// Emulation prevention: a 03 byte after 00 00 is dropped.
		byte[] rbsp = new byte[buf.remaining()];
		int n = 0, zeros = 0;
		while (buf.hasRemaining()) {
			byte b = buf.get();
			// For example, 00 00 03 01 yields 00 00 01. Resetting zeros means 00 00 03 03 keeps
			// the second 03.
			if (zeros >= 2 && b == 3) {
				zeros = 0;
				continue;
			}
			zeros = b == 0 ? zeros + 1 : 0;
			rbsp[n++] = b;
		}
		byte[] data = new byte[n];
		System.arraycopy(rbsp, 0, data, 0, n);
		SeqParameterSet sps = new SeqParameterSet(data);

		int profileIdc = sps.u(8);
		sps.u(8); // constraint flags
		sps.u(8); // level_idc
		sps.ue(); // seq_parameter_set_id
		// Only these profiles carry chroma format, bit depths and scaling matrices before the
		// common fields.
		if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244 || profileIdc == 44
				|| profileIdc == 83 || profileIdc == 86 || profileIdc == 118 || profileIdc == 128
				|| profileIdc == 138 || profileIdc == 139 || profileIdc == 134 || profileIdc == 135) {
			int chromaFormatIdc = sps.ue();
			if (chromaFormatIdc == 3)
				sps.u(1); // separate_colour_plane_flag
			sps.ue(); // bit_depth_luma_minus8
			sps.ue(); // bit_depth_chroma_minus8
			sps.u(1); // qpprime_y_zero_transform_bypass_flag
			if (sps.u(1) == 1) { // seq_scaling_matrix_present_flag
				// There are 12 lists for chroma format 3 and 8 otherwise. The first six are 4×4
				// lists of 16 entries, the rest 8×8 lists of 64.
				for (int i = 0; i < (chromaFormatIdc != 3 ? 8 : 12); i++) {
					if (sps.u(1) == 1)
						sps.scalingList(i < 6 ? 16 : 64);
				}
			}
		}
		sps.ue(); // log2_max_frame_num_minus4
		int picOrderCntType = sps.ue();
		if (picOrderCntType == 0) {
			sps.ue(); // log2_max_pic_order_cnt_lsb_minus4
		} else if (picOrderCntType == 1) {
			sps.u(1); // delta_pic_order_always_zero_flag
			sps.se(); // offset_for_non_ref_pic
			sps.se(); // offset_for_top_to_bottom_field
			int cycle = sps.ue();
			for (int i = 0; i < cycle; i++)
				sps.se(); // offset_for_ref_frame
		}
		sps.ue(); // max_num_ref_frames
		sps.u(1); // gaps_in_frame_num_value_allowed_flag
		// The width in pixels before cropping is (picWidthInMbsMinus1 + 1) × 16, so 1920 gives
		// 119.
		sps.picWidthInMbsMinus1 = sps.ue();
		sps.picHeightInMapUnitsMinus1 = sps.ue();
		return sps;
	}

	/**
	 * Reads a scaling list only to move the cursor past it. Once nextScale is 0, the remaining
	 * entries read no bits.
	 */
	private void scalingList(int size) {
		int lastScale = 8, nextScale = 8;
		for (int j = 0; j < size; j++) {
			if (nextScale != 0)
				nextScale = (lastScale + se() + 256) % 256;
			lastScale = nextScale == 0 ? lastScale : nextScale;
		}
	}

	/** Reads n bits, most significant first; throws past the end of the data. */
	private int u(int n) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			if (bit >= data.length * 8)
				throw new IllegalArgumentException("SPS too short");
			// bit >> 3 picks the byte and 7 - (bit & 7) the bit within it, highest first; bit 10
			// is bit 5 of byte 1.
			v = (v << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
			bit++;
		}
		return v;
	}

	/** Unsigned exp-Golomb code. */
	private int ue() {
		int zeros = 0;
		while (u(1) == 0)
			zeros++;
		// More leading zeros would overflow the int result.
		if (zeros > 30)
			throw new IllegalArgumentException("bad exp-Golomb code");
		// For example, bits 00101 give two zeros, then u(2) = 1, so (4 - 1) + 1 = 4.
		return (1 << zeros) - 1 + u(zeros);
	}

	/** Signed exp-Golomb code: 1, 2, 3, 4 ... map to 1, -1, 2, -2 ... */
	private int se() {
		int k = ue();
		return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
	}
}
