/*
 * Plain JUnit tests of SoundTouch on WAV files in a temporary folder. wav builds a 44-byte mono
 * 16-bit header followed by the samples. The first test shifts a one-second 440 Hz tone and reads
 * the output's header and zero crossings. It expects about 2 % fewer samples and a pitch of about
 * 587.3 Hz. The second test checks that input which is unreadable or missing leaves no output
 * file.
 */
package com.cydalin.wieiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundTouchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] wav(int rate, short[] samples) {
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// Header fields in order: RIFF size 36 + data, fmt chunk of 16 bytes, PCM format 1, one
		// channel, the rate, byte rate rate × 2, block align 2, 16 bits, then the data size.
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		for (short s : samples)
			b.putShort(s);
		return b.array();
	}

	@Test
	public void raisesToneFiveSemitonesAndTempoTwoPercent() throws Exception {
		// One second of a 440 Hz sine at amplitude 10000.
		short[] tone = new short[44100];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 44100));
		File in = tmp.newFile("in.wav"), out = new File(tmp.getRoot(), "out.wav");
		Files.write(in.toPath(), wav(44100, tone));

		SoundTouch touch = new SoundTouch();
		touch.setSettings(2.0f, 5, 0f, true);
		touch.modulateSound(in.getPath(), out.getPath());

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Offsets 24, 22 and 40 hold the sample rate, the channel count and the data size.
		assertEquals(44100, b.getInt(24));
		assertEquals(1, b.getShort(22));
		int samples = b.getInt(40) / 2;
		assertEquals(b.capacity() - 44, samples * 2);
		// A 2 % faster tempo leaves 44100 / 1.02 ≈ 43235 samples, within 441.
		assertEquals(44100 / 1.02, samples, 441);
		int crossings = 0;
		// Counts rising zero crossings over 30000 samples, which leaves out the edges of the
		// sound.
		for (int i = 5000; i < 35000; i++)
			if (b.getShort(44 + 2 * i) < 0 && b.getShort(46 + 2 * i) >= 0)
				crossings++;
		// Five semitones above 440 Hz is 440 × 2^(5/12) ≈ 587.3 Hz; crossings × 44100 / 30000
		// turns the count into hertz.
		assertEquals(587.3, crossings * 44100.0 / 30000, 6);
	}

	@Test
	public void writesNothingForUnreadableInput() throws Exception {
		File in = tmp.newFile("text.wav"), out = new File(tmp.getRoot(), "out.wav");
		Files.write(in.toPath(), "not a wave file".getBytes());
		new SoundTouch().modulateSound(in.getPath(), out.getPath());
		new SoundTouch().modulateSound(new File(tmp.getRoot(), "missing.wav").getPath(), out.getPath());
		assertFalse(out.exists());
	}
}
