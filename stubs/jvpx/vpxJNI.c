/*
 * Replacement for the vpxJNI native library that jvpx.VpxLibrary declares (no build of it is served).
 * Written for this project over Debian's libvpx (VP8) and libyuv (BGR24 <-> I420). Frames cross the
 * bridge as one packed BGR24 plane: input[0] / output[0], with its stride; the three int[] arguments
 * named "unusedData*" in VpxLibrary are not read. Built by stubs/jvpx/build.sh.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <vpx/vpx_encoder.h>
#include <vpx/vpx_decoder.h>
#include <vpx/vp8cx.h>
#include <vpx/vp8dx.h>
#include <libyuv/convert.h>
#include <libyuv/convert_from.h>

typedef struct {
    vpx_codec_ctx_t codec;
    int initialized;
    int needsKeyFrame;
} Decoder;

typedef struct {
    vpx_codec_ctx_t codec;
    vpx_codec_enc_cfg_t cfg;
    vpx_image_t image;
    int initialized;
    int width;
    int height;
    double quality;
    int forceKeyFrame;
} Encoder;

/* Quality 0..1 narrows the quantizer range: 1 is the finest picture, 0 the coarsest. */
static void applyQuality(Encoder *e)
{
    e->cfg.rc_min_quantizer = 2;
    e->cfg.rc_max_quantizer = 2 + (unsigned)((1.0 - e->quality) * 54);
}

static void encoderRelease(Encoder *e)
{
    if (e->initialized) {
        vpx_codec_destroy(&e->codec);
        vpx_img_free(&e->image);
        e->initialized = 0;
    }
}

static int encoderInit(Encoder *e, int width, int height)
{
    encoderRelease(e);
    if (vpx_codec_enc_config_default(vpx_codec_vp8_cx(), &e->cfg, 0) != VPX_CODEC_OK) {
        return 0;
    }
    e->cfg.g_w = width;
    e->cfg.g_h = height;
    e->cfg.g_timebase.num = 1;
    e->cfg.g_timebase.den = 1000;
    e->cfg.g_lag_in_frames = 0;
    e->cfg.g_error_resilient = VPX_ERROR_RESILIENT_DEFAULT;
    e->cfg.rc_end_usage = VPX_CBR;
    e->cfg.rc_target_bitrate = (unsigned)((width * height) / 200 + 100);
    e->cfg.kf_mode = VPX_KF_AUTO;
    e->cfg.kf_max_dist = 300;
    applyQuality(e);
    if (vpx_codec_enc_init(&e->codec, vpx_codec_vp8_cx(), &e->cfg, 0) != VPX_CODEC_OK) {
        return 0;
    }
    vpx_codec_control(&e->codec, VP8E_SET_CPUUSED, 8);
    if (!vpx_img_alloc(&e->image, VPX_IMG_FMT_I420, width, height, 1)) {
        vpx_codec_destroy(&e->codec);
        return 0;
    }
    e->width = width;
    e->height = height;
    e->initialized = 1;
    e->forceKeyFrame = 1;
    return 1;
}

JNIEXPORT jlong JNICALL Java_jvpx_VpxLibrary_encoderCreate(JNIEnv *env, jclass cls)
{
    Encoder *e = calloc(1, sizeof(Encoder));
    e->quality = 0.5;
    return (jlong)(intptr_t)e;
}

JNIEXPORT void JNICALL Java_jvpx_VpxLibrary_encoderDestroy(JNIEnv *env, jclass cls, jlong handle)
{
    Encoder *e = (Encoder *)(intptr_t)handle;
    if (e) {
        encoderRelease(e);
        free(e);
    }
}

JNIEXPORT jbyteArray JNICALL Java_jvpx_VpxLibrary_encoderEncode(JNIEnv *env, jclass cls, jlong handle, jint width, jint height,
    jint stride, jobjectArray input, jintArray starts, jintArray lengths, jintArray offsets, jlong timestamp)
{
    Encoder *e = (Encoder *)(intptr_t)handle;
    if (!e->initialized || e->width != width || e->height != height) {
        if (!encoderInit(e, width, height)) {
            return NULL;
        }
    }

    jbyteArray plane = (jbyteArray)(*env)->GetObjectArrayElement(env, input, 0);
    jbyte *bgr = (*env)->GetByteArrayElements(env, plane, NULL);
    vpx_image_t *img = &e->image;
    RGB24ToI420((const uint8_t *)bgr, stride,
                img->planes[VPX_PLANE_Y], img->stride[VPX_PLANE_Y],
                img->planes[VPX_PLANE_U], img->stride[VPX_PLANE_U],
                img->planes[VPX_PLANE_V], img->stride[VPX_PLANE_V], width, height);
    (*env)->ReleaseByteArrayElements(env, plane, bgr, JNI_ABORT);

    vpx_enc_frame_flags_t flags = e->forceKeyFrame ? VPX_EFLAG_FORCE_KF : 0;
    e->forceKeyFrame = 0;
    if (vpx_codec_encode(&e->codec, img, (vpx_codec_pts_t)timestamp, 1, flags, VPX_DL_REALTIME) != VPX_CODEC_OK) {
        return NULL;
    }

    /* Gather the frame's packets into one array. */
    size_t size = 0;
    unsigned char *frame = NULL;
    const vpx_codec_cx_pkt_t *pkt;
    vpx_codec_iter_t iter = NULL;
    while ((pkt = vpx_codec_get_cx_data(&e->codec, &iter)) != NULL) {
        if (pkt->kind == VPX_CODEC_CX_FRAME_PKT) {
            frame = realloc(frame, size + pkt->data.frame.sz);
            memcpy(frame + size, pkt->data.frame.buf, pkt->data.frame.sz);
            size += pkt->data.frame.sz;
        }
    }
    if (size == 0) {
        free(frame);
        return NULL;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize)size);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize)size, (const jbyte *)frame);
    free(frame);
    return result;
}

JNIEXPORT jdouble JNICALL Java_jvpx_VpxLibrary_encoderGetQuality(JNIEnv *env, jclass cls, jlong handle)
{
    return ((Encoder *)(intptr_t)handle)->quality;
}

JNIEXPORT void JNICALL Java_jvpx_VpxLibrary_encoderSetQuality(JNIEnv *env, jclass cls, jlong handle, jdouble quality)
{
    Encoder *e = (Encoder *)(intptr_t)handle;
    e->quality = quality < 0 ? 0 : (quality > 1 ? 1 : quality);
    if (e->initialized) {
        applyQuality(e);
        vpx_codec_enc_config_set(&e->codec, &e->cfg);
    }
}

JNIEXPORT void JNICALL Java_jvpx_VpxLibrary_encoderSetForceKeyFrame(JNIEnv *env, jclass cls, jlong handle, jboolean force)
{
    ((Encoder *)(intptr_t)handle)->forceKeyFrame = force ? 1 : 0;
}

JNIEXPORT jlong JNICALL Java_jvpx_VpxLibrary_decoderCreate(JNIEnv *env, jclass cls)
{
    Decoder *d = calloc(1, sizeof(Decoder));
    if (vpx_codec_dec_init(&d->codec, vpx_codec_vp8_dx(), NULL, 0) != VPX_CODEC_OK) {
        free(d);
        return 0;
    }
    d->initialized = 1;
    d->needsKeyFrame = 1;
    return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL Java_jvpx_VpxLibrary_decoderDestroy(JNIEnv *env, jclass cls, jlong handle)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    if (d) {
        if (d->initialized) {
            vpx_codec_destroy(&d->codec);
        }
        free(d);
    }
}

JNIEXPORT jboolean JNICALL Java_jvpx_VpxLibrary_decoderDecode(JNIEnv *env, jclass cls, jlong handle, jbyteArray data,
    jintArray width, jintArray height, jintArray stride, jobjectArray output,
    jintArray starts, jintArray lengths, jintArray offsets, jlong timestamp)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    jsize size = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    /* A VP8 frame whose first bit is clear is a key frame (RFC 6386, 9.1). */
    int keyFrame = size > 0 && (bytes[0] & 1) == 0;
    vpx_codec_err_t err = vpx_codec_decode(&d->codec, (const uint8_t *)bytes, (unsigned)size, NULL, 0);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (err != VPX_CODEC_OK) {
        d->needsKeyFrame = 1;
        return JNI_FALSE;
    }
    if (keyFrame) {
        d->needsKeyFrame = 0;
    }

    vpx_codec_iter_t iter = NULL;
    vpx_image_t *img = vpx_codec_get_frame(&d->codec, &iter);
    if (img == NULL) {
        return JNI_FALSE;
    }
    jint w = (jint)img->d_w, h = (jint)img->d_h, s = w * 3;
    jbyteArray plane = (*env)->NewByteArray(env, s * h);
    jbyte *bgr = (*env)->GetByteArrayElements(env, plane, NULL);
    I420ToRGB24(img->planes[VPX_PLANE_Y], img->stride[VPX_PLANE_Y],
                img->planes[VPX_PLANE_U], img->stride[VPX_PLANE_U],
                img->planes[VPX_PLANE_V], img->stride[VPX_PLANE_V], (uint8_t *)bgr, s, w, h);
    (*env)->ReleaseByteArrayElements(env, plane, bgr, 0);
    (*env)->SetObjectArrayElement(env, output, 0, plane);
    (*env)->SetIntArrayRegion(env, width, 0, 1, &w);
    (*env)->SetIntArrayRegion(env, height, 0, 1, &h);
    (*env)->SetIntArrayRegion(env, stride, 0, 1, &s);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_jvpx_VpxLibrary_decoderGetNeedsKeyFrame(JNIEnv *env, jclass cls, jlong handle)
{
    return ((Decoder *)(intptr_t)handle)->needsKeyFrame ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jvpx_VpxLibrary_decoderSetNeedsKeyFrame(JNIEnv *env, jclass cls, jlong handle, jboolean needs)
{
    ((Decoder *)(intptr_t)handle)->needsKeyFrame = needs ? 1 : 0;
}
