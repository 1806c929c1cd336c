/* Stand-in for the SDK's native "filter" library (a GL renderer, not served): it keeps the filter
 * graph it is given (filters by name with their parameters, the edges between them, the pipelines
 * and their filter lists) and draws nothing: ondraw leaves the texture as it is and returns it. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define MAXP 16
typedef struct filter {
	char name[64];
	char keys[MAXP][64];
	float values[MAXP];
	int nparams;
	struct filter *next;
} filter;

typedef struct {
	filter *list[32];
	int count;
	long draws;
} pipeline;

JNIEXPORT jlong JNICALL Java_com_le_filter_gles_Filter_newfilter(JNIEnv *env, jobject o, jstring jname)
{
	filter *f = calloc(1, sizeof(filter));
	const char *name = (*env)->GetStringUTFChars(env, jname, 0);
	strncpy(f->name, name, sizeof(f->name) - 1);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return (jlong) (intptr_t) f;
}

JNIEXPORT void JNICALL Java_com_le_filter_gles_Filter_connect(JNIEnv *env, jobject o, jlong from, jlong to)
{
	if (from)
		((filter *) (intptr_t) from)->next = (filter *) (intptr_t) to;
}

static void setparam(JNIEnv *env, jlong h, jstring jkey, float value)
{
	filter *f = (filter *) (intptr_t) h;
	const char *key;
	int i;
	if (!f)
		return;
	key = (*env)->GetStringUTFChars(env, jkey, 0);
	for (i = 0; i < f->nparams && strcmp(f->keys[i], key); i++)
		;
	if (i < MAXP) {
		strncpy(f->keys[i], key, 63);
		f->values[i] = value;
		if (i == f->nparams)
			f->nparams++;
	}
	(*env)->ReleaseStringUTFChars(env, jkey, key);
}

JNIEXPORT void JNICALL Java_com_le_filter_gles_Filter_setparameterint(JNIEnv *env, jobject o, jlong h, jstring key, jint v)
{
	setparam(env, h, key, (float) v);
}

JNIEXPORT void JNICALL Java_com_le_filter_gles_Filter_setparameterfloat(JNIEnv *env, jobject o, jlong h, jstring key, jfloat v)
{
	setparam(env, h, key, v);
}

JNIEXPORT jlong JNICALL Java_com_le_filter_gles_FilterBridge_createrenderpipeline(JNIEnv *env, jclass c)
{
	return (jlong) (intptr_t) calloc(1, sizeof(pipeline));
}

JNIEXPORT void JNICALL Java_com_le_filter_gles_FilterBridge_add(JNIEnv *env, jclass c, jlong p, jlong f)
{
	pipeline *pl = (pipeline *) (intptr_t) p;
	if (pl && pl->count < 32)
		pl->list[pl->count++] = (filter *) (intptr_t) f;
}

JNIEXPORT void JNICALL Java_com_le_filter_gles_FilterBridge_replace(JNIEnv *env, jclass c, jlong p, jlong out, jlong in)
{
	pipeline *pl = (pipeline *) (intptr_t) p;
	int i;
	if (!pl)
		return;
	for (i = 0; i < pl->count; i++)
		if (pl->list[i] == (filter *) (intptr_t) out)
			pl->list[i] = (filter *) (intptr_t) in;
}

JNIEXPORT jint JNICALL Java_com_le_filter_gles_FilterBridge_ondraw(JNIEnv *env, jclass c, jlong p, jint texture, jint w, jint h)
{
	if (p)
		((pipeline *) (intptr_t) p)->draws++;
	return texture;
}

/* all: the filters go with the pipeline */
JNIEXPORT void JNICALL Java_com_le_filter_gles_FilterBridge_release(JNIEnv *env, jclass c, jlong p, jboolean all)
{
	pipeline *pl = (pipeline *) (intptr_t) p;
	int i;
	if (!pl)
		return;
	if (all)
		for (i = 0; i < pl->count; i++)
			free(pl->list[i]);
	free(pl);
}
