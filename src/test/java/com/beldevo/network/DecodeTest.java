/*
 * Runs the G.726 audio decoder and the H.264 video decoder under Robolectric on fixed encoded
 * samples. The audio test checks output sizes and the tone's phase. The video tests build a fresh
 * decoder through init(), so no decoder state is shared between tests. They cover decoding,
 * release and re-init, drawing and view moves, and writing a PAM snapshot.
 */
package com.beldevo.network;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HexFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecodeTest {
	// A 1 kHz tone at 8000 Hz, G.726-32; then a 32x16 grey H.264 picture: IDR and P access units.
	static final byte[] TONE = hex("f777f888f772fcbc1443ebac1453ebac1552ebac1452ebac1453dbad1453ebad1452ebad1452ebad");
	static final byte[] IDR = hex("000000016742c00ad90bb011000003000100000300328f1226480000000168cb83cb20"
			+ "00000165888404bc98a000202f2780");
	static final byte[] P = hex("00000001419a38097b80");

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	public void g726DecodesTone() {
		G726Decode g = new G726Decode();
		assertEquals(1, g.initDecoder());
		byte[] pcm = g.decodeFrame(TONE, TONE.length);
		// TONE's 40 bytes carry 80 four-bit codes, which decode to 80 16-bit samples, or 160
		// bytes.
		assertEquals(160, pcm.length);
		assertEquals(160, g.getDecodeLength());
		short[] s = new short[80];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		// Once settled, every sample off the zero crossings is opposite to the one half a period on.
		for (int i = 16; i < 76; i++) {
			// At 8 samples per period, i + 4 is half a period on. Samples with i % 4 == 0 sit near
			// zero and are skipped. Starting at 16 lets the decoder adapt, and i < 76 keeps i + 4
			// inside the 80 samples.
			if (i % 4 != 0) assertTrue(s[i] * s[i + 4] < -1000000);
		}
		// A zero length must give an empty array and reset the reported length.
		assertEquals(0, g.decodeFrame(TONE, 0).length);
		assertEquals(0, g.getDecodeLength());
	}

	H264Decode init() {
		H264Decode d = new H264Decode();
		assertEquals(1, d.initDecoder(32, 16, 0, RuntimeEnvironment.getApplication()));
		return d;
	}

	@Test
	public void h264Decodes() {
		H264Decode d = init();
		assertEquals(1, d.decodeFrame(IDR, 32, 16, 0, ""));
		assertEquals(1, d.decodeFrame(P, 32, 16, 0, ""));
		// A corrupt slice must make decodeFrame return a negative value.
		assertTrue(d.decodeFrame(hex("0000000165ffffffff"), 32, 16, 0, "") < 0);
		d.release();
		// The decoder must initialise and decode again after release.
		assertEquals(1, d.initDecoder(32, 16, 0, RuntimeEnvironment.getApplication()));
		assertEquals(1, d.decodeFrame(IDR, 32, 16, 0, ""));
	}

	@Test
	public void h264DrawsAndMovesViews() {
		H264Decode d = init();
		assertEquals(0, d.initGraphics(640, 480));
		assertEquals(0, d.sizeChanged(640, 480));
		assertEquals(1, d.decodeFrame(IDR, 32, 16, 0, ""));
		assertEquals(0, d.onDrawFrame());
		assertEquals(32, d.getTextureWidth());
		assertArrayEquals(new int[6], new int[] {d.surfaceMove(1, 1, 2), d.applyRenderMode(1),
				d.fishEyeRotate(0, 90), d.fishEyeScale(0, 2), d.fishEyeMove(0, 1, 1), d.fishEyeVR(new float[16])});
	}

	@Test
	public void h264SavesSnapshot() throws Exception {
		H264Decode d = init();
		byte[] px = {1, 2, 3, 4, 5, 6, 7, 8};
		File f = File.createTempFile("snap", ".pam");
		assertEquals(0, d.saveImage(px, 2, 1, 1, f.getPath()));
		// DEPTH 4 on a 2x1 picture accounts for all 8 bytes of px.
		String head = "P7\nWIDTH 2\nHEIGHT 1\nDEPTH 4\nMAXVAL 255\nTUPLTYPE RGB_ALPHA\nENDHDR\n";
		assertEquals(head + new String(px), new String(Files.readAllBytes(f.toPath())));
		// A path under a missing directory must make saveImage return a negative value.
		assertTrue(d.saveImage(px, 2, 1, 1, f.getPath() + ".none/x.pam") < 0);
	}
}
