/*
 * Stand-in for the native codec library "encodejni" (not available) behind the app's JNI classes
 * com.lansalix.media.audio.ADPCM.EncodeJNI, com.lansalix.media.audio.DS2.DS2EncodeJNI and
 * com.lansalix.media.audio.DS2.DS2DecodeJNI. Each object keeps its codec state in its nativeHandle field
 * from create() to dispose().
 *
 * ADPCM: IMA ADPCM, 16-bit mono PCM in, 4 bits a sample out (len/4 bytes for len bytes of PCM), two samples
 * a byte with the first in the low nibble, no block headers; the predictor and step index carry over from
 * one encode() call to the next.
 *
 * DS2: the real codec is proprietary, so this is a plain stand-in that keeps its size contracts only:
 * every 256 samples (16 ms at 16 kHz) make one 56-byte frame, encode() returns whole frames (a multiple
 * of 56 bytes) and keeps the samples left over for the next call; decode() turns one 56-byte frame into
 * 512 bytes (256 samples). A frame holds the 256 samples averaged down to 64 (4 kHz) as 7-bit mu-law codes,
 * so what comes back is band-limited but audible. An all-zero frame is silence.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---------------------------------------------------------------- nativeHandle */

static void *get_handle(JNIEnv *env, jobject obj)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID fid = (*env)->GetFieldID(env, cls, "nativeHandle", "J");
	return (void *) (intptr_t) (*env)->GetLongField(env, obj, fid);
}

static void set_handle(JNIEnv *env, jobject obj, void *p)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID fid = (*env)->GetFieldID(env, cls, "nativeHandle", "J");
	(*env)->SetLongField(env, obj, fid, (jlong) (intptr_t) p);
}

/* Returns the object's state, creating a zeroed one if create() was not called. */
static void *state(JNIEnv *env, jobject obj, size_t size)
{
	void *p = get_handle(env, obj);
	if (p == NULL) {
		p = calloc(1, size);
		set_handle(env, obj, p);
	}
	return p;
}

static void create(JNIEnv *env, jobject obj, size_t size)
{
	free(get_handle(env, obj));
	set_handle(env, obj, calloc(1, size));
}

static void dispose(JNIEnv *env, jobject obj)
{
	free(get_handle(env, obj));
	set_handle(env, obj, NULL);
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *data, jsize len)
{
	jbyteArray out = (*env)->NewByteArray(env, len);
	if (out != NULL && len > 0)
		(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
	return out;
}

static short sample_at(const unsigned char *pcm, int i)
{
	return (short) (pcm[2 * i] | (pcm[2 * i + 1] << 8));
}

/* ---------------------------------------------------------------- IMA ADPCM */

static const int ima_index_table[16] = {
	-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8
};

static const int ima_step_table[89] = {
	7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80,
	88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598,
	658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327,
	3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289,
	16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};

struct adpcm_state {
	int predictor;
	int index;
};

static int ima_encode_sample(struct adpcm_state *s, int sample)
{
	int step = ima_step_table[s->index];
	int diff = sample - s->predictor;
	int code = 0;
	int delta = step >> 3;

	if (diff < 0) {
		code = 8;
		diff = -diff;
	}
	if (diff >= step) {
		code |= 4;
		diff -= step;
		delta += step;
	}
	step >>= 1;
	if (diff >= step) {
		code |= 2;
		diff -= step;
		delta += step;
	}
	step >>= 1;
	if (diff >= step) {
		code |= 1;
		delta += step;
	}

	s->predictor += (code & 8) ? -delta : delta;
	if (s->predictor > 32767)
		s->predictor = 32767;
	else if (s->predictor < -32768)
		s->predictor = -32768;
	s->index += ima_index_table[code];
	if (s->index < 0)
		s->index = 0;
	else if (s->index > 88)
		s->index = 88;
	return code;
}

JNIEXPORT void JNICALL Java_com_lansalix_media_audio_ADPCM_EncodeJNI_create(JNIEnv *env, jobject obj)
{
	create(env, obj, sizeof(struct adpcm_state));
}

JNIEXPORT void JNICALL Java_com_lansalix_media_audio_ADPCM_EncodeJNI_dispose(JNIEnv *env, jobject obj)
{
	dispose(env, obj);
}

/* buffer: 16-bit little-endian PCM; len: number of bytes of it to encode. */
JNIEXPORT jbyteArray JNICALL Java_com_lansalix_media_audio_ADPCM_EncodeJNI_encode(JNIEnv *env, jobject obj,
		jbyteArray buffer, jint len)
{
	struct adpcm_state *s = state(env, obj, sizeof(struct adpcm_state));
	jsize avail = (*env)->GetArrayLength(env, buffer);
	int samples, i;
	unsigned char *pcm, *out;
	jbyteArray result;

	if (len > avail)
		len = avail;
	if (len < 0)
		len = 0;
	samples = len / 2;
	pcm = malloc(len + 1);
	out = calloc(samples / 2 + 1, 1);
	(*env)->GetByteArrayRegion(env, buffer, 0, len, (jbyte *) pcm);
	for (i = 0; i < samples; i++) {
		int code = ima_encode_sample(s, sample_at(pcm, i));
		out[i / 2] |= (i & 1) ? (code << 4) : code;
	}
	result = new_bytes(env, out, (samples + 1) / 2);
	free(pcm);
	free(out);
	return result;
}

/* ---------------------------------------------------------------- DS2 stand-in */

#define DS2_FRAME_SAMPLES 256
#define DS2_FRAME_BYTES 56
#define DS2_DECIMATION 4
#define DS2_CODES (DS2_FRAME_SAMPLES / DS2_DECIMATION)	/* 64 codes of 7 bits = 56 bytes */

static int ulaw_encode(int sample)
{
	static const int seg_end[8] = { 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF };
	int mask, seg;

	sample >>= 2;	/* 14-bit magnitude range */
	if (sample < 0) {
		sample = -sample;
		mask = 0x7F;
	} else {
		mask = 0xFF;
	}
	if (sample > 8159)
		sample = 8159;
	sample += 33;
	for (seg = 0; seg < 8; seg++)
		if (sample <= seg_end[seg])
			break;
	if (seg >= 8)
		return 0x7F ^ mask;
	return ((seg << 4) | ((sample >> (seg + 1)) & 0xF)) ^ mask;
}

static int ulaw_decode(int u)
{
	int t;

	u = ~u & 0xFF;
	t = ((u & 0x0F) << 3) + 0x84;
	t <<= (u & 0x70) >> 4;
	return (u & 0x80) ? (0x84 - t) : (t - 0x84);
}

struct ds2_encoder {
	short pending[DS2_FRAME_SAMPLES];
	int count;
};

struct ds2_decoder {
	int last;	/* last decimated sample of the previous frame, for interpolation */
};

static void ds2_encode_frame(const short *in, unsigned char *frame)
{
	int k, j, bit = 0;

	memset(frame, 0, DS2_FRAME_BYTES);
	for (k = 0; k < DS2_CODES; k++) {
		int sum = 0, code;
		for (j = 0; j < DS2_DECIMATION; j++)
			sum += in[k * DS2_DECIMATION + j];
		/* 7 bits: the mu-law byte without its lowest bit, turned so that silence is 0 */
		code = (ulaw_encode(sum / DS2_DECIMATION) >> 1) ^ 0x7F;
		for (j = 6; j >= 0; j--, bit++)
			if (code & (1 << j))
				frame[bit >> 3] |= 0x80 >> (bit & 7);
	}
}

JNIEXPORT void JNICALL Java_com_lansalix_media_audio_DS2_DS2EncodeJNI_create(JNIEnv *env, jobject obj)
{
	create(env, obj, sizeof(struct ds2_encoder));
}

JNIEXPORT void JNICALL Java_com_lansalix_media_audio_DS2_DS2EncodeJNI_dispose(JNIEnv *env, jobject obj)
{
	dispose(env, obj);
}

/* buffer: 16-bit little-endian PCM at 16 kHz; nsamples: number of samples of it to encode. */
JNIEXPORT jbyteArray JNICALL Java_com_lansalix_media_audio_DS2_DS2EncodeJNI_encode(JNIEnv *env, jobject obj,
		jbyteArray buffer, jint nsamples)
{
	struct ds2_encoder *s = state(env, obj, sizeof(struct ds2_encoder));
	jsize avail = (*env)->GetArrayLength(env, buffer) / 2;
	int frames, n = 0, i;
	unsigned char *pcm, *out;
	jbyteArray result;

	if (nsamples > avail)
		nsamples = avail;
	if (nsamples < 0)
		nsamples = 0;
	pcm = malloc(2 * nsamples + 1);
	(*env)->GetByteArrayRegion(env, buffer, 0, 2 * nsamples, (jbyte *) pcm);
	frames = (s->count + nsamples) / DS2_FRAME_SAMPLES;
	out = malloc(frames * DS2_FRAME_BYTES + 1);
	for (i = 0; i < nsamples; i++) {
		s->pending[s->count++] = sample_at(pcm, i);
		if (s->count == DS2_FRAME_SAMPLES) {
			ds2_encode_frame(s->pending, out + n * DS2_FRAME_BYTES);
			n++;
			s->count = 0;
		}
	}
	result = new_bytes(env, out, n * DS2_FRAME_BYTES);
	free(pcm);
	free(out);
	return result;
}

JNIEXPORT void JNICALL Java_com_lansalix_media_audio_DS2_DS2DecodeJNI_create(JNIEnv *env, jobject obj)
{
	create(env, obj, sizeof(struct ds2_decoder));
}

JNIEXPORT void JNICALL Java_com_lansalix_media_audio_DS2_DS2DecodeJNI_dispose(JNIEnv *env, jobject obj)
{
	dispose(env, obj);
}

/* buffer: one 56-byte frame (a shorter one is taken as zero-padded); returns 256 samples, 512 bytes. */
JNIEXPORT jbyteArray JNICALL Java_com_lansalix_media_audio_DS2_DS2DecodeJNI_decode(JNIEnv *env, jobject obj,
		jbyteArray buffer)
{
	struct ds2_decoder *s = state(env, obj, sizeof(struct ds2_decoder));
	unsigned char frame[DS2_FRAME_BYTES];
	unsigned char out[2 * DS2_FRAME_SAMPLES];
	jsize len = (*env)->GetArrayLength(env, buffer);
	int k, j, bit = 0;

	memset(frame, 0, sizeof(frame));
	(*env)->GetByteArrayRegion(env, buffer, 0, len < DS2_FRAME_BYTES ? len : DS2_FRAME_BYTES, (jbyte *) frame);
	for (k = 0; k < DS2_CODES; k++) {
		int code = 0, cur;
		for (j = 0; j < 7; j++, bit++)
			code = (code << 1) | ((frame[bit >> 3] >> (7 - (bit & 7))) & 1);
		/* the dropped lowest bit is taken as halfway; code 0 is silence */
		cur = code == 0 ? 0
				: (ulaw_decode((code ^ 0x7F) << 1) + ulaw_decode(((code ^ 0x7F) << 1) | 1)) / 2;
		for (j = 0; j < DS2_DECIMATION; j++) {
			int v = s->last + (cur - s->last) * (j + 1) / DS2_DECIMATION;
			int o = 2 * (k * DS2_DECIMATION + j);
			out[o] = (unsigned char) (v & 0xFF);
			out[o + 1] = (unsigned char) ((v >> 8) & 0xFF);
		}
		s->last = cur;
	}
	return new_bytes(env, out, sizeof(out));
}
