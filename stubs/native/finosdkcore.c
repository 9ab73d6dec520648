/*
 * Stand-in for the maker's native licence library (libfinosdkcore.so), which no one can have:
 * the JNI side of com.syvonix.finochat.sdkcore.services.FinoLicenseServiceImpl. It refuses every
 * key: decode and decodeBySMx give no key, getSDKKeyInfo and getSDKKeyInfoBySMx give an empty key
 * and secret ("|"). messageDigest gives the SM3 digest (GB/T 32905-2016) of the UTF-8 bytes of
 * its input, as lowercase hex.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define ROTL(x, n) (((x) << ((n) & 31)) | ((x) >> ((32 - ((n) & 31)) & 31)))
#define P0(x) ((x) ^ ROTL((x), 9) ^ ROTL((x), 17))
#define P1(x) ((x) ^ ROTL((x), 15) ^ ROTL((x), 23))

static void sm3_block(uint32_t v[8], const unsigned char *b) {
    uint32_t w[68], a = v[0], bb = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
    int j;
    for (j = 0; j < 16; j++)
        w[j] = (uint32_t) b[4 * j] << 24 | (uint32_t) b[4 * j + 1] << 16 | (uint32_t) b[4 * j + 2] << 8 | b[4 * j + 3];
    for (j = 16; j < 68; j++)
        w[j] = P1(w[j - 16] ^ w[j - 9] ^ ROTL(w[j - 3], 15)) ^ ROTL(w[j - 13], 7) ^ w[j - 6];
    for (j = 0; j < 64; j++) {
        uint32_t t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
        uint32_t ss1 = ROTL(ROTL(a, 12) + e + ROTL(t, j), 7), ss2 = ss1 ^ ROTL(a, 12);
        uint32_t ff = j < 16 ? a ^ bb ^ c : (a & bb) | (a & c) | (bb & c);
        uint32_t gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
        uint32_t tt1 = ff + d + ss2 + (w[j] ^ w[j + 4]), tt2 = gg + h + ss1 + w[j];
        d = c; c = ROTL(bb, 9); bb = a; a = tt1;
        h = g; g = ROTL(f, 19); f = e; e = P0(tt2);
    }
    v[0] ^= a; v[1] ^= bb; v[2] ^= c; v[3] ^= d; v[4] ^= e; v[5] ^= f; v[6] ^= g; v[7] ^= h;
}

static void sm3_hex(const unsigned char *m, size_t len, char out[65]) {
    uint32_t v[8] = {0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600,
                     0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e};
    unsigned char last[128] = {0};
    size_t i, rest = len % 64, tail = rest < 56 ? 64 : 128;
    uint64_t bits = (uint64_t) len * 8;
    for (i = 0; i + 64 <= len; i += 64) sm3_block(v, m + i);
    memcpy(last, m + i, rest);
    last[rest] = 0x80;
    for (i = 0; i < 8; i++) last[tail - 1 - i] = (unsigned char) (bits >> (8 * i));
    for (i = 0; i < tail; i += 64) sm3_block(v, last + i);
    for (i = 0; i < 32; i++) {
        out[2 * i] = "0123456789abcdef"[(v[i / 4] >> (28 - 8 * (i % 4))) & 0xf];
        out[2 * i + 1] = "0123456789abcdef"[(v[i / 4] >> (24 - 8 * (i % 4))) & 0xf];
    }
    out[64] = 0;
}

JNIEXPORT jstring JNICALL
Java_com_syvonix_finochat_sdkcore_services_FinoLicenseServiceImpl_getSDKKeyInfo(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "|");
}

JNIEXPORT jstring JNICALL
Java_com_syvonix_finochat_sdkcore_services_FinoLicenseServiceImpl_getSDKKeyInfoBySMx(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "|");
}

JNIEXPORT jstring JNICALL
Java_com_syvonix_finochat_sdkcore_services_FinoLicenseServiceImpl_decode(JNIEnv *env, jobject self, jstring key) {
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_syvonix_finochat_sdkcore_services_FinoLicenseServiceImpl_decodeBySMx(JNIEnv *env, jobject self, jstring key) {
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_syvonix_finochat_sdkcore_services_FinoLicenseServiceImpl_messageDigest(JNIEnv *env, jobject self, jstring str) {
    char hex[65];
    jbyteArray bytes;
    jbyte *data;
    if (str == NULL) return NULL;
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, str,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, str), "getBytes", "(Ljava/lang/String;)[B"),
            (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    data = (*env)->GetByteArrayElements(env, bytes, NULL);
    sm3_hex((const unsigned char *) data, (size_t) (*env)->GetArrayLength(env, bytes), hex);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}
