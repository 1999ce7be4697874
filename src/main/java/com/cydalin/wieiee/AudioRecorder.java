/*
 * Records microphone audio as 16-bit PCM and keeps only the stretches whose peak sample reaches a
 * shared threshold. Those stretches go into a WAV file in the cache directory, which SoundTouch
 * then turns into a second WAV that is handed to RTB_MainActivity. Callers get the single instance
 * from getInstance, then call prepare to write a placeholder header and allocate the read buffer,
 * then start. start blocks the calling thread in a read loop until the thread is interrupted or
 * one utterance has been processed. State runs INITIALIZING, READY, RECORDING, STOPPED, with ERROR
 * on misuse or failure, and closeFile fills in the header sizes from payloadSize.
 */
package com.cydalin.wieiee;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecorder {

	public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	};

	// initial settings
	private static final int[] samplingRates = new int[] { 44100, 22050, 16000, 11025, 8000 };
	private static final int TIME_INTERVAL = 128; // 128 ms
	/**
	 * It is static, so AudioSetting can change it for the live instance; start() compares each
	 * read's peak sample against it.
	 */
	private static int threshold; // noise threshold

	/**
	 * getInstance caches the instance here and sets it to null only inside its own retry loop, so
	 * later calls return the same object whatever its state.
	 */
	public static AudioRecorder audioRecorder = null;
	private AudioRecord recorder;

	private int framePeriod;
	private int bufferSize;
	private byte[] buffer;
	private final short numberOfChannels;
	private final int sampleSize;
	private RandomAccessFile randomAccessWriter; // writes the wav file, header sizes patched on close
	private int payloadSize; // size of the audio data written
	private int sampleRate;
	private String outputFilePath; // output after recording is finished
	private String inputFilePath; // input during recording

	/**
	 * True once the current utterance has written at least one chunk; it decides whether quiet
	 * reads are kept or dropped.
	 */
	private boolean wasWriting = false;
	private RTB_MainActivity activity;

	// recorder state machine
	private volatile AudioRecorder.State state = State.ERROR;

	private AudioRecorder(int audioSource, int sampleRate, int channelConfig,
			int audioFormat, RTB_MainActivity activity) {

		this.sampleRate = sampleRate;
		this.activity = activity;

		numberOfChannels = (channelConfig == AudioFormat.CHANNEL_IN_MONO) ? (short) 1
				: (short) 2;
		sampleSize = (audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 2 : 1;

		// frame means all data for a fixed interval of time covering all channels
		framePeriod = sampleRate * TIME_INTERVAL / 1024; // frames per TIME_INTERVAL
		// At 44100 Hz mono 16-bit, framePeriod = 44100*128/1024 = 5512, so bufferSize =
		// 5512*1*2*10 = 110240 bytes, which is ten reads. If the platform minimum is larger,
		// framePeriod is recomputed from it so that one read stays a tenth of bufferSize.
		bufferSize = framePeriod * numberOfChannels * sampleSize * 10;
		if (bufferSize < AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)) {
			// check min buffer size requirement
			bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
					audioFormat);

			framePeriod = bufferSize / (numberOfChannels * sampleSize * 10);
		}

		recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

		// Only an initialized AudioRecord gets file paths; otherwise state stays ERROR and
		// getInstance moves on to the next rate.
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
			setState(State.ERROR);
		else {
			String path;
			// The external cache is used when present; getExternalCacheDir returns null when
			// external storage is unavailable, and then the internal cache is used.
			File cacheDir = activity.getExternalCacheDir();
			if (cacheDir != null) {
				path = cacheDir.getAbsolutePath();
			} else {
				path = activity.getCacheDir().getAbsolutePath();
			}

			if (path != null) {
				inputFilePath = path + "/input.wav";
				outputFilePath = path + "/output.wav";
				setState(State.INITIALIZING);
			} else
				state = State.ERROR;
		}
	}

	/**
	 * Builds the recorder only on the first call, trying each rate from high to low and releasing
	 * an instance left in ERROR before the next attempt. If every rate fails the result is null or
	 * an ERROR instance, so callers must check getState. The threshold is loaded here from the
	 * same "preference" key that AudioSetting writes.
	 */
	public static AudioRecorder getInstance(RTB_MainActivity activity) {
		if (AudioRecorder.audioRecorder == null) {
			int i = 0; // find the best parameters
			try {
				do {
					if (audioRecorder != null)
						audioRecorder.release(); // the previous rate did not initialize
					try {
						audioRecorder = new AudioRecorder(MediaRecorder.AudioSource.MIC,
								samplingRates[i++], AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT, activity);
					} catch (Exception e) {
						audioRecorder = null; // rate rejected, the next one is tried
					}

				} while ((i < samplingRates.length)
						&& (audioRecorder == null || !(audioRecorder.getState() == AudioRecorder.State.INITIALIZING)));

				// get threshold
				SharedPreferences preference = activity.getSharedPreferences(
						"preference", Context.MODE_PRIVATE);
				threshold = preference.getInt("recorderThreshold", 5000);
			}  catch (Exception e) {
			}
		}
		return AudioRecorder.audioRecorder;
	}

	public static void setThreshold(int newThreshold) {
		threshold = newThreshold;
	}

	/**
	 * Writes a 44-byte WAV header with zero sizes to inputFilePath, truncating any earlier
	 * recording. From INITIALIZING it also allocates the read buffer and moves to READY. From
	 * RECORDING, as start does after an abandoned utterance, it only rewrites the header.
	 */
	public void prepare() {
		try {
			if ((state == State.INITIALIZING) || (state == State.RECORDING)) {
				// start recording
				if ((recorder.getState() == AudioRecord.STATE_INITIALIZED)
						&& (inputFilePath != null)) {

					randomAccessWriter = new RandomAccessFile(inputFilePath, "rw");
					randomAccessWriter.setLength(0);
					randomAccessWriter.writeBytes("RIFF");
					randomAccessWriter.writeInt(0);
					randomAccessWriter.writeBytes("WAVE");
					randomAccessWriter.writeBytes("fmt ");
					// RandomAccessFile writes big-endian but WAV fields are little-endian, hence
					// reverseBytes on every number; 16 is the fmt chunk length and 1 marks PCM.
					randomAccessWriter.writeInt(Integer.reverseBytes(16));
					randomAccessWriter.writeShort(Short.reverseBytes((short) 1));
					randomAccessWriter.writeShort(Short.reverseBytes(numberOfChannels));
					randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate));
					// Byte rate, for example 44100*2*1 = 88200 bytes per second for the mono
					// 16-bit setup that getInstance uses.
					randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate
							* sampleSize * numberOfChannels));
					randomAccessWriter.writeShort(Short
							.reverseBytes((short) (numberOfChannels * sampleSize)));
					randomAccessWriter.writeShort(Short.reverseBytes((short) (sampleSize * 8)));
					randomAccessWriter.writeBytes("data");
					randomAccessWriter.writeInt(0);

					if (state != State.RECORDING) {
						// One read holds framePeriod frames, which is 11024 bytes at 44100 Hz.
						buffer = new byte[framePeriod * numberOfChannels * sampleSize];
						setState(State.READY);
					}
				} else {
					Log.e(AudioRecorder.class.getName(),
							"prepare() method called on uninitialized recorder");
					setState(State.ERROR);
				}
			} else {
				Log.e(AudioRecorder.class.getName(),
						"prepare() method called on illegal state");
				// Any other state counts as misuse: release ends in STOPPED, and the next line
				// overrides that with ERROR.
				release();
				setState(State.ERROR);
			}
		} catch (Exception e) {
			setState(State.ERROR);
		}
	}

	/**
	 * Must follow prepare. Runs until the thread is interrupted or playRecording has run once,
	 * then always calls release, so another start needs reset and prepare first.
	 */
	public void start() {
		if (state == State.READY) {
			payloadSize = 0;
			recorder.startRecording();
			setState(State.RECORDING);
			int maxA = 0, quietBytes = 0;
			int bytesRead;
			while (!Thread.currentThread().isInterrupted()) {

				maxA = 0;
				bytesRead = recorder.read(buffer, 0, buffer.length);
				// Audio is analysed only while the activity is not RUNNING; while it is, reads are
				// taken and thrown away.
				if (activity.getState() != RTB_MainActivity.State.RUNNING) {
					// The peak is the largest positive little-endian sample in the read; because
					// maxA starts at 0, negative swings never count.
					for (int i = 0; i < bytesRead / 2; i++) {
						short curSample = getShort(buffer[i * 2], buffer[i * 2 + 1]);
						if (curSample > maxA) {
							maxA = curSample;
						}
					}

					if (maxA >= threshold) {
						// First loud chunk of an utterance: listen() runs only if testAndSetState
						// returns true.
						if (wasWriting == false) {

							if (activity.testAndSetState(RTB_MainActivity.State.RUNNING,
									RTB_MainActivity.State.LISTEN, false))
								activity.listen();
						}
						quietBytes = 0;
						writeData(bytesRead);
					} else {
						/* maxA < threshold */
						if (wasWriting == true) {
							// Quiet chunks inside an utterance are still written, so short pauses
							// stay in the file. With 11024-byte reads at 44100 Hz, the limit
							// sampleRate/2 = 22050 is passed on the third quiet read in a row
							// (33072 bytes). A loud read resets the count.
							quietBytes += bytesRead;
							if (quietBytes > sampleRate / 2) {

								wasWriting = false;
								// The header is patched and capture stopped before the file goes
								// to SoundTouch.
								closeFile(true);
								playRecording();
								break;
							}

							writeData(bytesRead);
						}
					}
				} else {
					// When the activity turns RUNNING mid-utterance, the partial file is closed
					// without stopping capture, and prepare writes a fresh header into the same
					// file.
					if (wasWriting == true) {
						closeFile(false);
						prepare();
						wasWriting = false;
					}
				}
			}
			release();
		} else {
			Log.e(AudioRecorder.class.getName(),
					"start() called on illegal state");
			setState(State.ERROR);
		}
	}

	/**
	 * Returns without processing when the thread is interrupted. SoundTouch reads the closed input
	 * file and writes outputFilePath; talk() gets that path only if testAndSetState(LISTEN, TALK,
	 * true) returns true.
	 */
	private void playRecording() {

		SoundTouch sound = new SoundTouch();

		if ((inputFilePath == null) || (outputFilePath == null))
			return;
		if (Thread.currentThread().isInterrupted())
			return;

		sound.setSettings(2.0f, 5, 0f, true);
		sound.modulateSound(inputFilePath, outputFilePath);

		if (activity.testAndSetState(RTB_MainActivity.State.LISTEN,
				RTB_MainActivity.State.TALK, true))
			activity.talk(outputFilePath);
	}

	private void writeData(int bytesRead) {
		try {
			// On an I/O error the chunk is lost and neither payloadSize nor wasWriting changes, so
			// the header sizes match what was actually written.
			randomAccessWriter.write(buffer, 0, bytesRead);
			payloadSize += bytesRead;
			wasWriting = true;
		} catch (IOException e) {
			Log.e(AudioRecorder.class.getName(),
					"Error occured in updateListener, recording is aborted");
			e.printStackTrace();
		}
	}

	// maps audio data from byte to short
	// assumes little-endian sample data
	private short getShort(byte argB1, byte argB2) {
		// Example: bytes 0x10, 0x02 give 0x0210 = 528; masking argB1 stops its sign bit from
		// spreading into the high byte.
		return (short) ((argB2 << 8) | (argB1 & 0xFF));
	}

	/**
	 * Replaces the released AudioRecord with a new mono 16-bit one at the stored rate and buffer
	 * size, so prepare can run again; from ERROR it does nothing.
	 */
	public void reset() {
		try {
			if (state != State.ERROR) {
				release();
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
						sampleRate, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				setState(State.INITIALIZING);
			}
		} catch (Exception e) {
			Log.e(AudioRecorder.class.getName(), e.getMessage());
			state = State.ERROR;
		}
	}

	/**
	 * Fills in the sizes that prepare left as zero: at offset 4, 36 + payloadSize for the RIFF
	 * chunk, and at offset 40, payloadSize for the data chunk. With stop false, capture keeps
	 * running and state stays RECORDING.
	 */
	private void closeFile(boolean stop) {
		if (state == State.RECORDING) {
			try {

				// updating the RIFF header
				randomAccessWriter.seek(4); // Write size to RIFF header
				randomAccessWriter.writeInt(Integer.reverseBytes(36 + payloadSize));
				randomAccessWriter.seek(40); // Write size to
				// Subchunk2Size
				// field
				randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));
				randomAccessWriter.close();
			} catch (IOException e) {
				Log.e(AudioRecorder.class.getName(),
						"I/O exception occured while closing output file");
				setState(State.ERROR);
			}
			if (stop) {
				recorder.stop();
				setState(State.STOPPED);
			}
		} else {
			Log.e(AudioRecorder.class.getName(),
					"stop() called on illegal state");
			setState(State.ERROR);
		}
	}

	/**
	 * Closes whatever file the current state has open, frees the AudioRecord and ends in STOPPED.
	 * recorder is set to null so a second call skips the native release.
	 */
	private void release() {
		if (state == State.RECORDING) {
			closeFile(true);
		} else {
			if (state == State.READY) {
				try {
					randomAccessWriter.close(); // Close prepared file
				} catch (IOException e) {
					Log.e(AudioRecorder.class.getName(),
							"I/O exception occured while closing output file");
					e.printStackTrace();
					setState(State.ERROR);
				}
			}
		}
		if (wasWriting)
			wasWriting = false;

		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		setState(State.STOPPED);
	}

	public State getState() {
		return state;
	}

	private void setState(State state) {
		this.state = state;
	}
}
