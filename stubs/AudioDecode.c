/* Stand-in for the native library AudioDecode: G.726-32 decoding, handed on to libavcodec. */
#include <jni.h>
#include <libavcodec/avcodec.h>

/* J(return type, name, parameters after env and class): a native method. */
#define J(type, name, ...) \
	JNIEXPORT type JNICALL Java_com_beldevo_network_G726Decode_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)

typedef struct { AVCodecContext *c; AVPacket *p; AVFrame *f; int len; } Dec;

J(jlong, Initialize) {
	Dec *d = calloc(1, sizeof *d);
	d->c = avcodec_alloc_context3(avcodec_find_decoder(AV_CODEC_ID_ADPCM_G726));
	d->c->ch_layout = (AVChannelLayout)AV_CHANNEL_LAYOUT_MONO;
	d->c->sample_rate = 8000;
	d->c->bits_per_coded_sample = 4;
	d->p = av_packet_alloc();
	d->f = av_frame_alloc();
	return avcodec_open2(d->c, NULL, NULL) < 0 ? 0 : (jlong)(intptr_t)d;
}

J(jbyteArray, DecodeOneFrame, jlong h, jbyteArray in, jint n) {
	Dec *d = (Dec *)(intptr_t)h;
	uint8_t *out = malloc(n * 4 + 1);
	d->len = 0;
	if (n > 0 && av_new_packet(d->p, n) == 0) {
		(*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *)d->p->data);
		avcodec_send_packet(d->c, d->p);
		av_packet_unref(d->p);
		while (avcodec_receive_frame(d->c, d->f) == 0) {
			memcpy(out + d->len, d->f->data[0], d->f->nb_samples * 2);
			d->len += d->f->nb_samples * 2;
		}
	}
	jbyteArray r = (*env)->NewByteArray(env, d->len);
	(*env)->SetByteArrayRegion(env, r, 0, d->len, (jbyte *)out);
	free(out);
	return r;
}

J(jint, GetDecodeLength, jlong h) {
	return ((Dec *)(intptr_t)h)->len;
}
