/*
 * Stand-in for the native library "encrypt" that com.lanmenix.util.Encrypt loads.
 * The vendor's library can't be had; this one does the same work for the app and the
 * card-service stand-in (stubs/server), through the JVM's own crypto provider:
 *  - des3EncodeCBC / des3DecodeCBC: DESede/CBC/PKCS5Padding, Base64 text (the inverse of Encrypt.desDecrypt);
 *  - getReqSign: MD5 hex of the values taken in key order, each followed by "|", then the sign key;
 *  - encryptQr / decryptQr: the QR payload (fields joined by ","), DESede under a key made from the ClientID parts.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "com_lanmenix_util_Encrypt.h"

#define SIGN_KEY "YOUR_SIGN_KEY"
#define QR_IV "12347890"

static jbyteArray text_bytes(JNIEnv *env, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
    return a;
}

static jbyteArray string_bytes(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    jbyteArray a = text_bytes(env, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return a;
}

static jobject call_static(JNIEnv *env, const char *cls, const char *name, const char *sig, jobject arg) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    return arg ? (*env)->CallStaticObjectMethod(env, c, m, arg) : (*env)->CallStaticObjectMethod(env, c, m);
}

static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject arg) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    return (*env)->CallObjectMethod(env, obj, m, arg);
}

static jobject make(JNIEnv *env, const char *cls, const char *sig, jobject a, jobject b) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", sig), a, b);
}

/* mode 1: text -> Base64 cipher text; mode 2: Base64 cipher text -> text; NULL on any failure */
static jstring des3(JNIEnv *env, jint mode, jstring value, jstring key, jstring iv) {
    if (value == NULL || key == NULL || iv == NULL) return NULL;
    jobject spec = make(env, "javax/crypto/spec/SecretKeySpec", "([BLjava/lang/String;)V",
                        string_bytes(env, key), (*env)->NewStringUTF(env, "DESede"));
    jobject ivSpec = make(env, "javax/crypto/spec/IvParameterSpec", "([B)V", string_bytes(env, iv), NULL);
    jobject cipher = call_static(env, "javax/crypto/Cipher", "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;",
                                 (*env)->NewStringUTF(env, "DESede/CBC/PKCS5Padding"));
    jstring result = NULL;
    if (!(*env)->ExceptionCheck(env)) {
        jmethodID init = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cipher), "init",
                                             "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V");
        (*env)->CallVoidMethod(env, cipher, init, mode, spec, ivSpec);
    }
    if (!(*env)->ExceptionCheck(env)) {
        if (mode == 1) {
            jobject out = call(env, cipher, "doFinal", "([B)[B", string_bytes(env, value));
            jobject encoder = call_static(env, "java/util/Base64", "getEncoder", "()Ljava/util/Base64$Encoder;", NULL);
            if (!(*env)->ExceptionCheck(env))
                result = call(env, encoder, "encodeToString", "([B)Ljava/lang/String;", out);
        } else {
            jobject decoder = call_static(env, "java/util/Base64", "getMimeDecoder", "()Ljava/util/Base64$Decoder;", NULL);
            jobject in = call(env, decoder, "decode", "(Ljava/lang/String;)[B", value);
            jobject out = (*env)->ExceptionCheck(env) ? NULL : call(env, cipher, "doFinal", "([B)[B", in);
            if (!(*env)->ExceptionCheck(env))
                result = make(env, "java/lang/String", "([BLjava/lang/String;)V", out, (*env)->NewStringUTF(env, "UTF-8"));
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return result;
}

JNIEXPORT jstring JNICALL Java_com_lanmenix_util_Encrypt_des3EncodeCBC(JNIEnv *env, jclass cls, jobject ctx,
        jstring value, jstring key, jstring iv) {
    return des3(env, 1, value, key, iv);
}

JNIEXPORT jstring JNICALL Java_com_lanmenix_util_Encrypt_des3DecodeCBC(JNIEnv *env, jclass cls, jobject ctx,
        jstring value, jstring key, jstring iv) {
    return des3(env, 2, value, key, iv);
}

static char *utf(JNIEnv *env, jobjectArray arr, jsize i) {
    jstring s = (jstring) (*env)->GetObjectArrayElement(env, arr, i);
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

JNIEXPORT jstring JNICALL Java_com_lanmenix_util_Encrypt_getReqSign(JNIEnv *env, jclass cls, jobject ctx,
        jobjectArray keys, jobjectArray values) {
    jsize n = (*env)->GetArrayLength(env, keys);
    char **k = calloc(n, sizeof(char *)), **v = calloc(n, sizeof(char *));
    size_t len = strlen(SIGN_KEY) + 1;
    for (jsize i = 0; i < n; i++) {
        k[i] = utf(env, keys, i);
        v[i] = utf(env, values, i);
        len += strlen(v[i]) + 1;
    }
    /* values in the keys' order (insertion sort: a request has a handful of fields) */
    for (jsize i = 1; i < n; i++)
        for (jsize j = i; j > 0 && strcmp(k[j - 1], k[j]) > 0; j--) {
            char *t = k[j]; k[j] = k[j - 1]; k[j - 1] = t;
            t = v[j]; v[j] = v[j - 1]; v[j - 1] = t;
        }
    char *text = malloc(len);
    text[0] = 0;
    for (jsize i = 0; i < n; i++) {
        strcat(text, v[i]);
        strcat(text, "|");
        free(k[i]);
        free(v[i]);
    }
    strcat(text, SIGN_KEY);
    free(k);
    free(v);
    jobject md = call_static(env, "java/security/MessageDigest", "getInstance",
                             "(Ljava/lang/String;)Ljava/security/MessageDigest;", (*env)->NewStringUTF(env, "MD5"));
    jbyteArray digest = (jbyteArray) call(env, md, "digest", "([B)[B", text_bytes(env, text));
    free(text);
    jbyte d[16];
    (*env)->GetByteArrayRegion(env, digest, 0, 16, d);
    char hex[33];
    for (int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", (unsigned char) d[i]);
    return (*env)->NewStringUTF(env, hex);
}

/* 24-character DESede key from the two ClientID parts */
static jstring qr_key(JNIEnv *env, int low, int high) {
    char key[25];
    snprintf(key, sizeof key, "%08X%08X%08X", (unsigned) high, (unsigned) low, (unsigned) (high ^ (low << 8)));
    return (*env)->NewStringUTF(env, key);
}

/* params: ClientID low part, ClientID high part, then the payload's fields */
JNIEXPORT jstring JNICALL Java_com_lanmenix_util_Encrypt_encryptQr(JNIEnv *env, jclass cls, jobject ctx,
        jobjectArray params) {
    jsize n = (*env)->GetArrayLength(env, params);
    if (n < 3) return NULL;
    char *low = utf(env, params, 0), *high = utf(env, params, 1);
    jstring key = qr_key(env, atoi(low), atoi(high));
    free(low);
    free(high);
    size_t len = 1;
    char **f = calloc(n, sizeof(char *));
    for (jsize i = 2; i < n; i++) len += strlen(f[i] = utf(env, params, i)) + 1;
    char *payload = malloc(len);
    payload[0] = 0;
    for (jsize i = 2; i < n; i++) {
        if (i > 2) strcat(payload, ",");
        strcat(payload, f[i]);
        free(f[i]);
    }
    free(f);
    jstring text = (*env)->NewStringUTF(env, payload);
    free(payload);
    return des3(env, 1, text, key, (*env)->NewStringUTF(env, QR_IV));
}

JNIEXPORT jstring JNICALL Java_com_lanmenix_util_Encrypt_decryptQr(JNIEnv *env, jclass cls, jobject ctx,
        jstring code, jint low, jint high) {
    return des3(env, 2, code, qr_key(env, low, high), (*env)->NewStringUTF(env, QR_IV));
}
