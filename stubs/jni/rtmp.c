/* Stand-in for the SDK's native "rtmp" library (not served): the RTMP natives of RtmpPublisher
 * over Debian's librtmp, the x264 natives of X264Encoder over Debian's libx264, and the RGBA to
 * I420 conversion of EncoderUtils. One publish connection per process, as the Java side uses it. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <pthread.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <librtmp/rtmp.h>
#include <librtmp/log.h>
#include <x264.h>

static RTMP *rtmp;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *url_copy;

static int send_tag(int type, const unsigned char *body, int len, uint32_t ts)
{
	RTMPPacket pkt;
	int ok;
	if (!rtmp || !RTMP_IsConnected(rtmp))
		return 0;
	RTMPPacket_Reset(&pkt);
	if (!RTMPPacket_Alloc(&pkt, len))
		return 0;
	memcpy(pkt.m_body, body, len);
	pkt.m_packetType = type;
	pkt.m_nChannel = type == RTMP_PACKET_TYPE_VIDEO ? 0x06 : 0x05;
	pkt.m_headerType = RTMP_PACKET_SIZE_LARGE;
	pkt.m_nTimeStamp = ts;
	pkt.m_hasAbsTimestamp = 0;
	pkt.m_nInfoField2 = rtmp->m_stream_id;
	pkt.m_nBodySize = len;
	ok = RTMP_SendPacket(rtmp, &pkt, 0);
	RTMPPacket_Free(&pkt);
	return ok;
}

JNIEXPORT jint JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_rtmpconnect(JNIEnv *env, jclass c, jstring jurl)
{
	const char *url = (*env)->GetStringUTFChars(env, jurl, 0);
	int ret = -1;
	pthread_mutex_lock(&lock);
	if (rtmp) {
		RTMP_Close(rtmp);
		RTMP_Free(rtmp);
	}
	free(url_copy);
	url_copy = strdup(url);
	rtmp = RTMP_Alloc();
	RTMP_Init(rtmp);
	rtmp->Link.timeout = 10;
	if (RTMP_SetupURL(rtmp, url_copy)) {
		RTMP_EnableWrite(rtmp);
		if (RTMP_Connect(rtmp, NULL) && RTMP_ConnectStream(rtmp, 0))
			ret = 0;
	}
	if (ret != 0) {
		RTMP_Free(rtmp);
		rtmp = NULL;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, jurl, url);
	return ret;
}

JNIEXPORT void JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_rtmpclose(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	if (rtmp) {
		RTMP_Close(rtmp);
		RTMP_Free(rtmp);
		rtmp = NULL;
	}
	pthread_mutex_unlock(&lock);
}

/* AAC sequence header: AudioSpecificConfig for AAC LC */
JNIEXPORT void JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_openaudio(JNIEnv *env, jclass c, jint rate, jint bits, jint channels)
{
	static const int rates[] = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
	unsigned char body[4];
	int idx = 4, i;
	for (i = 0; i < 13; i++)
		if (rates[i] == rate)
			idx = i;
	body[0] = 0xAF;
	body[1] = 0;
	body[2] = (2 << 3) | (idx >> 1);
	body[3] = ((idx & 1) << 7) | ((channels & 0xF) << 3);
	pthread_mutex_lock(&lock);
	send_tag(RTMP_PACKET_TYPE_AUDIO, body, 4, 0);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_sendaudio(JNIEnv *env, jclass c, jbyteArray data, jint len, jint ts)
{
	unsigned char *body = malloc(len + 2);
	int ok;
	body[0] = 0xAF;
	body[1] = 1;
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) body + 2);
	pthread_mutex_lock(&lock);
	ok = send_tag(RTMP_PACKET_TYPE_AUDIO, body, len + 2, ts);
	pthread_mutex_unlock(&lock);
	free(body);
	return ok ? 1 : -1;
}

/* AVC sequence header (AVCDecoderConfigurationRecord) from SPS and PPS without start codes */
JNIEXPORT void JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_openvideo(JNIEnv *env, jclass c, jbyteArray jsps, jint spslen, jbyteArray jpps, jint ppslen)
{
	unsigned char *b = malloc(16 + spslen + ppslen), *sps, *pps;
	int n = 0;
	if (spslen < 4) {
		free(b);
		return;
	}
	sps = malloc(spslen);
	pps = malloc(ppslen > 0 ? ppslen : 1);
	(*env)->GetByteArrayRegion(env, jsps, 0, spslen, (jbyte *) sps);
	(*env)->GetByteArrayRegion(env, jpps, 0, ppslen, (jbyte *) pps);
	b[n++] = 0x17; b[n++] = 0; b[n++] = 0; b[n++] = 0; b[n++] = 0;
	b[n++] = 1; b[n++] = sps[1]; b[n++] = sps[2]; b[n++] = sps[3]; b[n++] = 0xFF;
	b[n++] = 0xE1; b[n++] = spslen >> 8; b[n++] = spslen & 0xFF;
	memcpy(b + n, sps, spslen); n += spslen;
	b[n++] = 1; b[n++] = ppslen >> 8; b[n++] = ppslen & 0xFF;
	memcpy(b + n, pps, ppslen); n += ppslen;
	pthread_mutex_lock(&lock);
	send_tag(RTMP_PACKET_TYPE_VIDEO, b, n, 0);
	pthread_mutex_unlock(&lock);
	free(b); free(sps); free(pps);
}

/* One access unit: NAL units either bare or Annex-B framed; sent as one AVCC video tag. */
JNIEXPORT jint JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_sendvideo(JNIEnv *env, jclass c, jbyteArray data, jint len, jboolean key, jint ts)
{
	unsigned char *in = malloc(len), *out = malloc(len * 2 + 16);
	int i = 0, n = 5, start, end, ok, keyframe = key;
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) in);
	while (i < len) {
		if (i + 3 <= len && in[i] == 0 && in[i + 1] == 0 && in[i + 2] == 1) { i += 3; continue; }
		if (i + 4 <= len && in[i] == 0 && in[i + 1] == 0 && in[i + 2] == 0 && in[i + 3] == 1) { i += 4; continue; }
		start = i;
		for (end = start + 1; end < len; end++)
			if (end + 3 <= len && in[end] == 0 && in[end + 1] == 0 && (in[end + 2] == 1 || (end + 4 <= len && in[end + 2] == 0 && in[end + 3] == 1)))
				break;
		if ((in[start] & 0x1F) == 5)
			keyframe = 1;
		if ((in[start] & 0x1F) != 9) {
			int l = end - start;
			out[n++] = l >> 24; out[n++] = l >> 16; out[n++] = l >> 8; out[n++] = l;
			memcpy(out + n, in + start, l);
			n += l;
		}
		i = end;
	}
	out[0] = keyframe ? 0x17 : 0x27;
	out[1] = 1; out[2] = 0; out[3] = 0; out[4] = 0;
	pthread_mutex_lock(&lock);
	ok = n > 5 && send_tag(RTMP_PACKET_TYPE_VIDEO, out, n, ts);
	pthread_mutex_unlock(&lock);
	free(in); free(out);
	return ok ? 1 : -1;
}

JNIEXPORT jstring JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_getserveripaddress(JNIEnv *env, jobject o)
{
	struct sockaddr_in addr;
	socklen_t l = sizeof(addr);
	char buf[64] = "";
	pthread_mutex_lock(&lock);
	if (rtmp && getpeername(RTMP_Socket(rtmp), (struct sockaddr *) &addr, &l) == 0)
		inet_ntop(AF_INET, &addr.sin_addr, buf, sizeof(buf));
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, buf);
}

/* ---- x264: frames in (I420), access units out (Annex-B) through a small queue ---- */
#define QUEUE 16
typedef struct {
	x264_t *enc;
	int width, height;
	int64_t pts;
	pthread_mutex_t m;
	unsigned char *au[QUEUE];
	int aulen[QUEUE], head, count;
} session;

JNIEXPORT jlong JNICALL Java_com_le_encoder_sw_X264Encoder_h264_1encoder_1init(JNIEnv *env, jclass c, jint w, jint h, jint fps, jint bitrate)
{
	x264_param_t p;
	session *s;
	if (x264_param_default_preset(&p, "veryfast", "zerolatency") < 0)
		return 0;
	p.i_width = w;
	p.i_height = h;
	p.i_csp = X264_CSP_I420;
	p.i_fps_num = fps > 0 ? fps : 15;
	p.i_fps_den = 1;
	p.i_keyint_max = p.i_fps_num * 2;
	p.rc.i_rc_method = X264_RC_ABR;
	p.rc.i_bitrate = bitrate > 1000 ? bitrate / 1000 : bitrate;
	p.b_annexb = 1;
	p.b_repeat_headers = 1;
	p.i_threads = 1;
	x264_param_apply_profile(&p, "baseline");
	s = calloc(1, sizeof(session));
	s->enc = x264_encoder_open(&p);
	if (!s->enc) {
		free(s);
		return 0;
	}
	s->width = w;
	s->height = h;
	pthread_mutex_init(&s->m, NULL);
	return (jlong) (intptr_t) s;
}

/* length/index are not needed: the frame size was fixed at init. 0 = frame taken. */
JNIEXPORT jint JNICALL Java_com_le_encoder_sw_X264Encoder_h264_1encoder_1set_1yuv(JNIEnv *env, jclass c, jlong h, jbyteArray yuv, jint length, jint index)
{
	session *s = (session *) (intptr_t) h;
	x264_picture_t pic, out;
	x264_nal_t *nals;
	int nnal, size, ysize;
	jbyte *buf;
	if (!s)
		return -1;
	ysize = s->width * s->height;
	if ((*env)->GetArrayLength(env, yuv) < ysize * 3 / 2)
		return -1;
	x264_picture_init(&pic);
	pic.img.i_csp = X264_CSP_I420;
	pic.img.i_plane = 3;
	buf = (*env)->GetByteArrayElements(env, yuv, 0);
	pic.img.plane[0] = (uint8_t *) buf;
	pic.img.plane[1] = (uint8_t *) buf + ysize;
	pic.img.plane[2] = (uint8_t *) buf + ysize + ysize / 4;
	pic.img.i_stride[0] = s->width;
	pic.img.i_stride[1] = pic.img.i_stride[2] = s->width / 2;
	pic.i_pts = s->pts++;
	size = x264_encoder_encode(s->enc, &nals, &nnal, &pic, &out);
	(*env)->ReleaseByteArrayElements(env, yuv, buf, JNI_ABORT);
	if (size < 0)
		return -1;
	if (size > 0) {
		pthread_mutex_lock(&s->m);
		if (s->count < QUEUE) {
			int slot = (s->head + s->count) % QUEUE;
			s->au[slot] = malloc(size);
			memcpy(s->au[slot], nals[0].p_payload, size);
			s->aulen[slot] = size;
			s->count++;
		}
		pthread_mutex_unlock(&s->m);
	}
	return 0;
}

/* nonzero while the queue of encoded units has room for another frame */
JNIEXPORT jint JNICALL Java_com_le_encoder_sw_X264Encoder_h264_1get_1yuv_1buffer_1state(JNIEnv *env, jclass c, jlong h)
{
	session *s = (session *) (intptr_t) h;
	int room;
	if (!s)
		return 0;
	pthread_mutex_lock(&s->m);
	room = s->count < QUEUE;
	pthread_mutex_unlock(&s->m);
	return room;
}

JNIEXPORT jint JNICALL Java_com_le_encoder_sw_X264Encoder_h264_1encoder_1get_1streaming(JNIEnv *env, jclass c, jlong h, jbyteArray dst)
{
	session *s = (session *) (intptr_t) h;
	int len = 0;
	if (!s)
		return 0;
	pthread_mutex_lock(&s->m);
	if (s->count > 0) {
		len = s->aulen[s->head];
		if (len > (*env)->GetArrayLength(env, dst))
			len = 0;
		else
			(*env)->SetByteArrayRegion(env, dst, 0, len, (jbyte *) s->au[s->head]);
		free(s->au[s->head]);
		s->head = (s->head + 1) % QUEUE;
		s->count--;
	}
	pthread_mutex_unlock(&s->m);
	return len;
}

JNIEXPORT void JNICALL Java_com_le_encoder_sw_X264Encoder_h264_1encoder_1stop(JNIEnv *env, jclass c, jlong h)
{
	session *s = (session *) (intptr_t) h;
	if (!s)
		return;
	x264_encoder_close(s->enc);
	while (s->count > 0) {
		free(s->au[s->head]);
		s->head = (s->head + 1) % QUEUE;
		s->count--;
	}
	pthread_mutex_destroy(&s->m);
	free(s);
}

/* RGBA (as read back from GL) to planar I420, BT.601 */
JNIEXPORT void JNICALL Java_com_le_encoder_EncoderUtils_convertrgba2yuv420p(JNIEnv *env, jclass c, jbyteArray jrgb, jbyteArray jyuv, jint w, jint h)
{
	unsigned char *rgb = (unsigned char *) (*env)->GetByteArrayElements(env, jrgb, 0);
	unsigned char *yuv = (unsigned char *) (*env)->GetByteArrayElements(env, jyuv, 0);
	unsigned char *u = yuv + w * h, *v = u + (w / 2) * (h / 2);
	int x, y;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned char *p = rgb + (y * w + x) * 4;
			yuv[y * w + x] = ((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16;
			if (!(x & 1) && !(y & 1)) {
				u[(y / 2) * (w / 2) + x / 2] = ((-38 * p[0] - 74 * p[1] + 112 * p[2] + 128) >> 8) + 128;
				v[(y / 2) * (w / 2) + x / 2] = ((112 * p[0] - 94 * p[1] - 18 * p[2] + 128) >> 8) + 128;
			}
		}
	(*env)->ReleaseByteArrayElements(env, jrgb, (jbyte *) rgb, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, jyuv, (jbyte *) yuv, 0);
}
