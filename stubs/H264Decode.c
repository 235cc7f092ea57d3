/* Stand-in for the native library H264Decode: decoding is handed on to libavcodec; the GL
 * renderer's calls only succeed, and drawing takes the last decoded picture. */
#include <jni.h>
#include <libavcodec/avcodec.h>

/* J(return type, name, parameters after env and class): a native method. */
#define J(type, name, ...) \
	JNIEXPORT type JNICALL Java_com_beldevo_network_H264Decode_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define D ((Dec *)(intptr_t)h)

typedef struct { AVCodecContext *c; AVPacket *p; AVFrame *f; int width; } Dec;
static int texture_width;

J(jlong, Initialize, jlong h, jint w, jint ht, jint type) {
	Dec *d = h ? D : calloc(1, sizeof *d);
	if (!h) d->p = av_packet_alloc(), d->f = av_frame_alloc();
	avcodec_free_context(&d->c);
	d->c = avcodec_alloc_context3(avcodec_find_decoder(AV_CODEC_ID_H264));
	d->c->flags |= AV_CODEC_FLAG_LOW_DELAY;
	return avcodec_open2(d->c, NULL, NULL) < 0 ? 0 : (jlong)(intptr_t)d;
}

J(void, Destroy, jlong h) {
	if (h) avcodec_free_context(&D->c), av_packet_free(&D->p), av_frame_free(&D->f), free(D);
}

J(jint, DecodeOneFrame, jlong h, jbyteArray buf, jint w, jint ht, jint device, jstring path) {
	jsize n = (*env)->GetArrayLength(env, buf);
	if (!h || av_new_packet(D->p, n) < 0) return -1;
	(*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *)D->p->data);
	int r = avcodec_send_packet(D->c, D->p);
	av_packet_unref(D->p);
	if (r == 0) r = avcodec_receive_frame(D->c, D->f);
	if (r == AVERROR(EAGAIN)) return 0;
	if (r < 0) return r;
	D->width = D->f->width;
	return 1;
}

J(jint, OnDrawFrame, jlong h) {
	if (!h || !D->width) return -1;
	texture_width = D->width;
	return 0;
}

J(jint, GetTextureWidth) { return texture_width; }
J(jint, GetMaxTextureWidth) { return 4096; }
J(jint, InitGraphics, jlong h, jint w, jint ht) { return 0; }
J(jint, SizeChanged, jlong h, jint w, jint ht) { return 0; }
J(jint, SurfaceMove, jlong h, jfloat x, jfloat y, jfloat s) { return 0; }
J(jint, setRenderMode, jlong h, jint mode) { return 0; }
J(jint, FishEyeRotate, jlong h, jint no, jfloat a) { return 0; }
J(jint, FishEyeScale, jlong h, jint no, jfloat s) { return 0; }
J(jint, FishEyeMove, jlong h, jint no, jfloat x, jfloat y) { return 0; }
J(jint, FishEyeVR, jlong h, jfloatArray view) { return 0; }

J(jint, SaveImage, jlong h, jbyteArray pix, jint w, jint ht, jint atonce, jstring path) {
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!f) return -1;
	jbyte *px = (*env)->GetByteArrayElements(env, pix, NULL);
	fprintf(f, "P7\nWIDTH %d\nHEIGHT %d\nDEPTH 4\nMAXVAL 255\nTUPLTYPE RGB_ALPHA\nENDHDR\n", w, ht);
	fwrite(px, 4, w * ht, f);
	(*env)->ReleaseByteArrayElements(env, pix, px, JNI_ABORT);
	return fclose(f) ? -1 : 0;
}
