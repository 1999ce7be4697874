// Native side of com.cydalin.wieiee.SoundTouch: runs a 16-bit PCM WAV file through the
// SoundTouch library with the settings given last.
#include <jni.h>
#include <soundtouch/SoundTouch.h>

#include <cstdint>
#include <cstdio>
#include <cstring>
#include <vector>

using soundtouch::SAMPLETYPE;

static float tempoChange = 0;
static int pitchSemiTones = 0;
static float rateChange = 0;
static bool quickSeek = false;

static const unsigned BLOCK_FRAMES = 4096;

struct WavFormat {
	unsigned channels;
	unsigned sampleRate;
	uint32_t dataBytes;
};

static uint32_t le32(const unsigned char *b) {
	return b[0] | (b[1] << 8) | (b[2] << 16) | ((uint32_t) b[3] << 24);
}

static unsigned le16(const unsigned char *b) {
	return b[0] | (b[1] << 8);
}

// Reads the RIFF header up to the start of the data chunk. Returns false for anything but
// 16-bit PCM.
static bool readHeader(FILE *in, WavFormat &format) {
	unsigned char riff[12];
	if (fread(riff, 1, 12, in) != 12 || memcmp(riff, "RIFF", 4) != 0 || memcmp(riff + 8, "WAVE", 4) != 0)
		return false;
	bool haveFormat = false;
	unsigned char chunk[8];
	while (fread(chunk, 1, 8, in) == 8) {
		uint32_t size = le32(chunk + 4);
		if (memcmp(chunk, "fmt ", 4) == 0) {
			unsigned char fmt[16];
			if (size < 16 || fread(fmt, 1, 16, in) != 16)
				return false;
			if (le16(fmt) != 1 || le16(fmt + 14) != 16 || le16(fmt + 2) == 0)
				return false;
			format.channels = le16(fmt + 2);
			format.sampleRate = le32(fmt + 4);
			haveFormat = true;
			fseek(in, size - 16 + (size & 1), SEEK_CUR);
		} else if (memcmp(chunk, "data", 4) == 0) {
			long start = ftell(in);
			fseek(in, 0, SEEK_END);
			long available = ftell(in) - start;
			fseek(in, start, SEEK_SET);
			format.dataBytes = size < (uint32_t) available ? size : (uint32_t) available;
			return haveFormat;
		} else {
			fseek(in, size + (size & 1), SEEK_CUR);
		}
	}
	return false;
}

static void put32(FILE *out, uint32_t v) {
	unsigned char b[4] = {(unsigned char) v, (unsigned char) (v >> 8), (unsigned char) (v >> 16), (unsigned char) (v >> 24)};
	fwrite(b, 1, 4, out);
}

static void put16(FILE *out, unsigned v) {
	unsigned char b[2] = {(unsigned char) v, (unsigned char) (v >> 8)};
	fwrite(b, 1, 2, out);
}

static void writeHeader(FILE *out, const WavFormat &format, uint32_t dataBytes) {
	fwrite("RIFF", 1, 4, out);
	put32(out, 36 + dataBytes);
	fwrite("WAVEfmt ", 1, 8, out);
	put32(out, 16);
	put16(out, 1);
	put16(out, format.channels);
	put32(out, format.sampleRate);
	put32(out, format.sampleRate * format.channels * 2);
	put16(out, format.channels * 2);
	put16(out, 16);
	fwrite("data", 1, 4, out);
	put32(out, dataBytes);
}

// Takes every sample that SoundTouch has ready and appends it to out as 16-bit PCM.
static uint32_t drain(soundtouch::SoundTouch &touch, FILE *out, unsigned channels) {
	std::vector<SAMPLETYPE> samples(BLOCK_FRAMES * channels);
	uint32_t written = 0;
	unsigned frames;
	while ((frames = touch.receiveSamples(samples.data(), BLOCK_FRAMES)) > 0) {
		for (unsigned i = 0; i < frames * channels; i++) {
			float v = samples[i] * 32768.0f;
			put16(out, (uint16_t) (int16_t) (v > 32767 ? 32767 : (v < -32768 ? -32768 : v)));
		}
		written += frames * channels * 2;
	}
	return written;
}

extern "C" {

JNIEXPORT void JNICALL Java_com_cydalin_wieiee_SoundTouch_setSettings(JNIEnv *, jobject,
		jfloat newTempo, jint newPitchSemi, jfloat newRate, jboolean usequickseek) {
	tempoChange = newTempo;
	pitchSemiTones = newPitchSemi;
	rateChange = newRate;
	quickSeek = usequickseek;
}

JNIEXPORT jstring JNICALL Java_com_cydalin_wieiee_SoundTouch_getVersionString(JNIEnv *env, jobject) {
	return env->NewStringUTF(soundtouch::SoundTouch::getVersionString());
}

JNIEXPORT void JNICALL Java_com_cydalin_wieiee_SoundTouch_modulateSound(JNIEnv *env, jobject,
		jstring inputString, jstring outputString) {
	const char *inputPath = env->GetStringUTFChars(inputString, NULL);
	const char *outputPath = env->GetStringUTFChars(outputString, NULL);
	FILE *in = fopen(inputPath, "rb");
	WavFormat format;
	FILE *out = NULL;
	if (in != NULL && readHeader(in, format))
		out = fopen(outputPath, "wb");
	if (out != NULL) {
		soundtouch::SoundTouch touch;
		touch.setSampleRate(format.sampleRate);
		touch.setChannels(format.channels);
		touch.setTempoChange(tempoChange);
		touch.setPitchSemiTones(pitchSemiTones);
		touch.setRateChange(rateChange);
		touch.setSetting(SETTING_USE_QUICKSEEK, quickSeek);

		writeHeader(out, format, 0);
		uint32_t written = 0;
		uint32_t frameBytes = format.channels * 2;
		std::vector<unsigned char> pcm(BLOCK_FRAMES * frameBytes);
		std::vector<SAMPLETYPE> samples(BLOCK_FRAMES * format.channels);
		uint32_t remaining = format.dataBytes / frameBytes;
		while (remaining > 0) {
			unsigned want = remaining < BLOCK_FRAMES ? remaining : BLOCK_FRAMES;
			unsigned frames = fread(pcm.data(), frameBytes, want, in);
			if (frames == 0)
				break;
			for (unsigned i = 0; i < frames * format.channels; i++)
				samples[i] = (int16_t) le16(&pcm[2 * i]) / 32768.0f;
			touch.putSamples(samples.data(), frames);
			written += drain(touch, out, format.channels);
			remaining -= frames;
		}
		touch.flush();
		written += drain(touch, out, format.channels);
		fseek(out, 0, SEEK_SET);
		writeHeader(out, format, written);
		fclose(out);
	}
	if (in != NULL)
		fclose(in);
	env->ReleaseStringUTFChars(inputString, inputPath);
	env->ReleaseStringUTFChars(outputString, outputPath);
}

}
