/*
 * Stand-in for the native library libsyg_encrypt.so, which com.evledex.db.DatabaseUtil loads with
 * System.loadLibrary("syg_encrypt"). It implements every native method DatabaseUtil declares.
 *
 * Transforms (the server stand-in in stubs/server implements the same ones):
 * - encryptBody / decryptBody: the UTF-8 bytes are XORed with a keystream whose 16-byte block i is
 *   MD5("evledex-body-v1:" + i) (i written in decimal), then Base64-encoded (standard alphabet,
 *   with padding, no line breaks). decryptBody reverses it; input that is not Base64 gives null.
 *   encryptBody(null) gives null.
 * - sdkEncrypt: the same keystream cipher with the key "evledex-sdk-v1" (used for the login "info"
 *   field, "user&token&password" or "phone&sms").
 * - signParam2(context, dir, n, values...): lowercase hex MD5 of
 *   "evledex-sign-v1|" + n + "|" + values[0] + "|" + values[1] + ... (null values count as "").
 *   signParam(context, values...) is the same without the "n|" part.
 * - hashDeviceInfo*, getDeviceStats, getUdid: computed from the package name (Context.getPackageName)
 *   and the android.os.Build fields; getUdid keeps its value in <dir>/.syg_udid so it stays the same,
 *   clearUdid deletes that file. getMMCSerial reads /sys/block/mmcblk0/device/serial ("" if absent).
 * Without a Context or without android.os.Build (a plain JVM) those parts are empty strings.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define BODY_KEY "evledex-body-v1"
#define SDK_KEY "evledex-sdk-v1"
#define SIGN_KEY "evledex-sign-v1"
#define SO_VERSION "standin-1.0"
#define UDID_FILE ".syg_udid"

/* ---- MD5 (RFC 1321) ---- */

typedef struct {
    uint32_t s[4];
    uint64_t len;
    uint8_t buf[64];
    size_t n;
} md5_ctx;

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};

static const int R[64] = {
    7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static void md5_block(md5_ctx *c, const uint8_t *p) {
    uint32_t m[16], a = c->s[0], b = c->s[1], cc = c->s[2], d = c->s[3];
    int i;
    for (i = 0; i < 16; i++) {
        m[i] = (uint32_t) p[i * 4] | ((uint32_t) p[i * 4 + 1] << 8)
               | ((uint32_t) p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    }
    for (i = 0; i < 64; i++) {
        uint32_t f;
        int g;
        if (i < 16) {
            f = (b & cc) | (~b & d);
            g = i;
        } else if (i < 32) {
            f = (d & b) | (~d & cc);
            g = (5 * i + 1) % 16;
        } else if (i < 48) {
            f = b ^ cc ^ d;
            g = (3 * i + 5) % 16;
        } else {
            f = cc ^ (b | ~d);
            g = (7 * i) % 16;
        }
        f = f + a + K[i] + m[g];
        a = d;
        d = cc;
        cc = b;
        b = b + ((f << R[i]) | (f >> (32 - R[i])));
    }
    c->s[0] += a;
    c->s[1] += b;
    c->s[2] += cc;
    c->s[3] += d;
}

static void md5_init(md5_ctx *c) {
    c->s[0] = 0x67452301;
    c->s[1] = 0xefcdab89;
    c->s[2] = 0x98badcfe;
    c->s[3] = 0x10325476;
    c->len = 0;
    c->n = 0;
}

static void md5_update(md5_ctx *c, const void *data, size_t len) {
    const uint8_t *p = (const uint8_t *) data;
    c->len += len;
    while (len > 0) {
        size_t take = 64 - c->n;
        if (take > len) {
            take = len;
        }
        memcpy(c->buf + c->n, p, take);
        c->n += take;
        p += take;
        len -= take;
        if (c->n == 64) {
            md5_block(c, c->buf);
            c->n = 0;
        }
    }
}

static void md5_final(md5_ctx *c, uint8_t out[16]) {
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenb[8];
    int i;
    md5_update(c, &pad, 1);
    while (c->n != 56) {
        md5_update(c, &zero, 1);
    }
    for (i = 0; i < 8; i++) {
        lenb[i] = (uint8_t) (bits >> (8 * i));
    }
    md5_update(c, lenb, 8);
    for (i = 0; i < 4; i++) {
        out[i * 4] = (uint8_t) c->s[i];
        out[i * 4 + 1] = (uint8_t) (c->s[i] >> 8);
        out[i * 4 + 2] = (uint8_t) (c->s[i] >> 16);
        out[i * 4 + 3] = (uint8_t) (c->s[i] >> 24);
    }
}

static void md5_hex(const void *data, size_t len, char out[33]) {
    static const char hex[] = "0123456789abcdef";
    md5_ctx c;
    uint8_t d[16];
    int i;
    md5_init(&c);
    md5_update(&c, data, len);
    md5_final(&c, d);
    for (i = 0; i < 16; i++) {
        out[i * 2] = hex[d[i] >> 4];
        out[i * 2 + 1] = hex[d[i] & 15];
    }
    out[32] = 0;
}

/* ---- growable byte buffer ---- */

typedef struct {
    char *p;
    size_t n, cap;
} sbuf;

static void sb_add(sbuf *b, const void *data, size_t len) {
    if (b->n + len + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 64;
        while (cap < b->n + len + 1) {
            cap *= 2;
        }
        b->p = (char *) realloc(b->p, cap);
        b->cap = cap;
    }
    if (len > 0) {
        memcpy(b->p + b->n, data, len);
    }
    b->n += len;
    b->p[b->n] = 0;
}

static void sb_str(sbuf *b, const char *s) {
    sb_add(b, s, s ? strlen(s) : 0);
}

/* ---- keystream cipher and Base64 ---- */

static void keystream_xor(const char *key, uint8_t *data, size_t len) {
    uint8_t block[16];
    char seed[96];
    size_t i;
    for (i = 0; i < len; i++) {
        if (i % 16 == 0) {
            md5_ctx c;
            int n = snprintf(seed, sizeof(seed), "%s:%lu", key, (unsigned long) (i / 16));
            md5_init(&c);
            md5_update(&c, seed, (size_t) n);
            md5_final(&c, block);
        }
        data[i] ^= block[i % 16];
    }
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *base64_encode(const uint8_t *in, size_t len) {
    char *out = (char *) malloc(((len + 2) / 3) * 4 + 1);
    size_t i, o = 0;
    for (i = 0; i + 2 < len; i += 3) {
        uint32_t v = ((uint32_t) in[i] << 16) | ((uint32_t) in[i + 1] << 8) | in[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = B64[(v >> 6) & 63];
        out[o++] = B64[v & 63];
    }
    if (len - i == 1) {
        uint32_t v = (uint32_t) in[i] << 16;
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = '=';
        out[o++] = '=';
    } else if (len - i == 2) {
        uint32_t v = ((uint32_t) in[i] << 16) | ((uint32_t) in[i + 1] << 8);
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = B64[(v >> 6) & 63];
        out[o++] = '=';
    }
    out[o] = 0;
    return out;
}

/* Returns a malloc'ed buffer and its length, or NULL when the input is not Base64. Line breaks and
 * spaces are skipped. */
static uint8_t *base64_decode(const char *in, size_t len, size_t *outLen) {
    uint8_t *out = (uint8_t *) malloc(len / 4 * 3 + 3);
    uint32_t acc = 0;
    int bits = 0, pad = 0;
    size_t i, o = 0, count = 0;
    for (i = 0; i < len; i++) {
        char ch = in[i];
        const char *pos;
        if (ch == '\r' || ch == '\n' || ch == ' ' || ch == '\t') {
            continue;
        }
        count++;
        if (ch == '=') {
            pad++;
            continue;
        }
        if (pad > 0 || ch == 0 || (pos = strchr(B64, ch)) == NULL) {
            free(out);
            return NULL;
        }
        acc = (acc << 6) | (uint32_t) (pos - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (uint8_t) (acc >> bits);
        }
    }
    if (count % 4 != 0 || pad > 2) {
        free(out);
        return NULL;
    }
    *outLen = o;
    return out;
}

/* ---- JNI helpers ---- */

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
}

/* UTF-8 bytes of a Java string (String.getBytes("UTF-8")), malloc'ed and NUL-terminated. */
static char *utf8_of(JNIEnv *env, jstring s, size_t *outLen) {
    jclass cls;
    jmethodID mid;
    jstring charset;
    jbyteArray arr;
    jsize n;
    char *out;
    if (s == NULL) {
        out = (char *) calloc(1, 1);
        if (outLen) {
            *outLen = 0;
        }
        return out;
    }
    cls = (*env)->GetObjectClass(env, s);
    mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    charset = (*env)->NewStringUTF(env, "UTF-8");
    arr = (jbyteArray) (*env)->CallObjectMethod(env, s, mid, charset);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, cls);
    if (arr == NULL) {
        out = (char *) calloc(1, 1);
        n = 0;
    } else {
        n = (*env)->GetArrayLength(env, arr);
        out = (char *) malloc((size_t) n + 1);
        (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) out);
        out[n] = 0;
        (*env)->DeleteLocalRef(env, arr);
    }
    if (outLen) {
        *outLen = (size_t) n;
    }
    return out;
}

/* new String(bytes, "UTF-8") */
static jstring string_of(JNIEnv *env, const void *data, size_t len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) len);
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring result;
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) len, (const jbyte *) data);
    result = (jstring) (*env)->NewObject(env, cls, ctor, arr, charset);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, cls);
    return result;
}

/* context.getPackageName(), or "" without a context. */
static char *package_name(JNIEnv *env, jobject context) {
    jclass cls;
    jmethodID mid;
    jstring name;
    char *out;
    if (context == NULL) {
        return (char *) calloc(1, 1);
    }
    cls = (*env)->GetObjectClass(env, context);
    mid = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) {
        clear_exception(env);
        return (char *) calloc(1, 1);
    }
    name = (jstring) (*env)->CallObjectMethod(env, context, mid);
    clear_exception(env);
    out = utf8_of(env, name, NULL);
    if (name != NULL) {
        (*env)->DeleteLocalRef(env, name);
    }
    return out;
}

/* A static String field of android.os.Build (or Build$VERSION), or "" on a plain JVM. */
static char *build_field(JNIEnv *env, const char *className, const char *field) {
    jclass cls = (*env)->FindClass(env, className);
    jfieldID fid;
    jstring value;
    char *out;
    if (cls == NULL) {
        clear_exception(env);
        return (char *) calloc(1, 1);
    }
    fid = (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;");
    if (fid == NULL) {
        clear_exception(env);
        (*env)->DeleteLocalRef(env, cls);
        return (char *) calloc(1, 1);
    }
    value = (jstring) (*env)->GetStaticObjectField(env, cls, fid);
    out = utf8_of(env, value, NULL);
    if (value != NULL) {
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, cls);
    return out;
}

static int sdk_int(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "android/os/Build$VERSION");
    jfieldID fid;
    int value;
    if (cls == NULL) {
        clear_exception(env);
        return 0;
    }
    fid = (*env)->GetStaticFieldID(env, cls, "SDK_INT", "I");
    if (fid == NULL) {
        clear_exception(env);
        (*env)->DeleteLocalRef(env, cls);
        return 0;
    }
    value = (int) (*env)->GetStaticIntField(env, cls, fid);
    (*env)->DeleteLocalRef(env, cls);
    return value;
}

/* Appends "pkg|brand|model|device" to b. */
static void append_device(JNIEnv *env, jobject context, sbuf *b) {
    char *pkg = package_name(env, context);
    char *brand = build_field(env, "android/os/Build", "BRAND");
    char *model = build_field(env, "android/os/Build", "MODEL");
    char *device = build_field(env, "android/os/Build", "DEVICE");
    sb_str(b, pkg);
    sb_str(b, "|");
    sb_str(b, brand);
    sb_str(b, "|");
    sb_str(b, model);
    sb_str(b, "|");
    sb_str(b, device);
    free(pkg);
    free(brand);
    free(model);
    free(device);
}

static jstring hex_digest_of(JNIEnv *env, sbuf *b) {
    char hex[33];
    md5_hex(b->p ? b->p : "", b->n, hex);
    free(b->p);
    return (*env)->NewStringUTF(env, hex);
}

static void append_string(JNIEnv *env, sbuf *b, jstring s) {
    size_t len;
    char *bytes = utf8_of(env, s, &len);
    sb_add(b, bytes, len);
    free(bytes);
}

static void append_values(JNIEnv *env, sbuf *b, jobjectArray values) {
    jsize i, n = values == NULL ? 0 : (*env)->GetArrayLength(env, values);
    for (i = 0; i < n; i++) {
        jstring v = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        sb_str(b, "|");
        append_string(env, b, v);
        if (v != NULL) {
            (*env)->DeleteLocalRef(env, v);
        }
    }
}

static jstring encrypt_with(JNIEnv *env, const char *key, jstring plain) {
    size_t len;
    char *bytes, *encoded;
    jstring result;
    if (plain == NULL) {
        return NULL;
    }
    bytes = utf8_of(env, plain, &len);
    keystream_xor(key, (uint8_t *) bytes, len);
    encoded = base64_encode((const uint8_t *) bytes, len);
    result = (*env)->NewStringUTF(env, encoded);
    free(bytes);
    free(encoded);
    return result;
}

/* ---- natives of com.evledex.db.DatabaseUtil ---- */

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_signParam(JNIEnv *env, jclass cls, jobject context, jobjectArray values) {
    sbuf b = {0};
    sb_str(&b, SIGN_KEY);
    append_values(env, &b, values);
    return hex_digest_of(env, &b);
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_signParam2(JNIEnv *env, jclass cls, jobject context, jstring dir, jint n,
                                             jobjectArray values) {
    sbuf b = {0};
    char num[16];
    snprintf(num, sizeof(num), "%d", (int) n);
    sb_str(&b, SIGN_KEY);
    sb_str(&b, "|");
    sb_str(&b, num);
    append_values(env, &b, values);
    return hex_digest_of(env, &b);
}

static char *loaded_path = NULL;

JNIEXPORT void JNICALL
Java_com_evledex_db_DatabaseUtil_load(JNIEnv *env, jclass cls, jstring path) {
    free(loaded_path);
    loaded_path = path == NULL ? NULL : utf8_of(env, path, NULL);
}

JNIEXPORT void JNICALL
Java_com_evledex_db_DatabaseUtil_unload(JNIEnv *env, jclass cls) {
    free(loaded_path);
    loaded_path = NULL;
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_getDeviceStats(JNIEnv *env, jclass cls, jobject context) {
    sbuf b = {0};
    char *pkg = package_name(env, context);
    char *brand = build_field(env, "android/os/Build", "BRAND");
    char *model = build_field(env, "android/os/Build", "MODEL");
    char *hardware = build_field(env, "android/os/Build", "HARDWARE");
    char sdk[16];
    jstring result;
    snprintf(sdk, sizeof(sdk), "%d", sdk_int(env));
    sb_str(&b, "pkg=");
    sb_str(&b, pkg);
    sb_str(&b, ";brand=");
    sb_str(&b, brand);
    sb_str(&b, ";model=");
    sb_str(&b, model);
    sb_str(&b, ";hw=");
    sb_str(&b, hardware);
    sb_str(&b, ";sdk=");
    sb_str(&b, sdk);
    result = string_of(env, b.p, b.n);
    free(b.p);
    free(pkg);
    free(brand);
    free(model);
    free(hardware);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_sdkEncrypt(JNIEnv *env, jclass cls, jstring plain) {
    return encrypt_with(env, SDK_KEY, plain);
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, SO_VERSION);
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_getMMCSerial(JNIEnv *env, jclass cls) {
    char line[128] = {0};
    FILE *f = fopen("/sys/block/mmcblk0/device/serial", "r");
    size_t n;
    if (f != NULL) {
        if (fgets(line, sizeof(line), f) == NULL) {
            line[0] = 0;
        }
        fclose(f);
    }
    n = strlen(line);
    while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r' || line[n - 1] == ' ')) {
        line[--n] = 0;
    }
    return (*env)->NewStringUTF(env, line);
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_hashDeviceInfo(JNIEnv *env, jclass cls, jobject context) {
    sbuf b = {0};
    sb_str(&b, "di|");
    append_device(env, context, &b);
    return hex_digest_of(env, &b);
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_hashDeviceInfoWithImei(JNIEnv *env, jclass cls, jobject context, jstring s1,
                                                         jstring s2) {
    sbuf b = {0};
    sb_str(&b, "di|");
    append_device(env, context, &b);
    sb_str(&b, "|");
    append_string(env, &b, s1);
    sb_str(&b, "|");
    append_string(env, &b, s2);
    return hex_digest_of(env, &b);
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_hashDeviceInfoWithAll(JNIEnv *env, jclass cls, jobject context, jstring s1,
                                                        jstring s2, jstring s3) {
    sbuf b = {0};
    sb_str(&b, "di|");
    append_device(env, context, &b);
    sb_str(&b, "|");
    append_string(env, &b, s1);
    sb_str(&b, "|");
    append_string(env, &b, s2);
    sb_str(&b, "|");
    append_string(env, &b, s3);
    return hex_digest_of(env, &b);
}

static char *udid_path(JNIEnv *env, jstring dir) {
    sbuf b = {0};
    if (dir == NULL) {
        return NULL;
    }
    append_string(env, &b, dir);
    if (b.n == 0) {
        free(b.p);
        return NULL;
    }
    sb_str(&b, "/" UDID_FILE);
    return b.p;
}

static int is_hex32(const char *s) {
    int i;
    for (i = 0; i < 32; i++) {
        if (!((s[i] >= '0' && s[i] <= '9') || (s[i] >= 'a' && s[i] <= 'f'))) {
            return 0;
        }
    }
    return s[32] == 0 || s[32] == '\n';
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_getUdid(JNIEnv *env, jclass cls, jobject context, jstring dir) {
    char *path = udid_path(env, dir);
    char stored[40] = {0};
    char hex[33];
    sbuf b = {0};
    FILE *f;
    if (path != NULL && (f = fopen(path, "r")) != NULL) {
        if (fgets(stored, sizeof(stored), f) == NULL) {
            stored[0] = 0;
        }
        fclose(f);
        if (is_hex32(stored)) {
            stored[32] = 0;
            free(path);
            return (*env)->NewStringUTF(env, stored);
        }
    }
    sb_str(&b, "udid|");
    append_device(env, context, &b);
    md5_hex(b.p, b.n, hex);
    free(b.p);
    if (path != NULL && (f = fopen(path, "w")) != NULL) {
        fputs(hex, f);
        fclose(f);
    }
    free(path);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT void JNICALL
Java_com_evledex_db_DatabaseUtil_clearUdid(JNIEnv *env, jclass cls, jobject context, jstring dir) {
    char *path = udid_path(env, dir);
    if (path != NULL) {
        unlink(path);
        free(path);
    }
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_encryptBody(JNIEnv *env, jclass cls, jstring plain) {
    return encrypt_with(env, BODY_KEY, plain);
}

JNIEXPORT jstring JNICALL
Java_com_evledex_db_DatabaseUtil_decryptBody(JNIEnv *env, jclass cls, jstring cipher) {
    size_t len, plainLen;
    char *text;
    uint8_t *plain;
    jstring result;
    if (cipher == NULL) {
        return NULL;
    }
    text = utf8_of(env, cipher, &len);
    plain = base64_decode(text, len, &plainLen);
    free(text);
    if (plain == NULL) {
        return NULL;
    }
    keystream_xor(BODY_KEY, plain, plainLen);
    result = string_of(env, plain, plainLen);
    free(plain);
    return result;
}
