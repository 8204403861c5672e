/*
 * UVCCameraNativeLibrary: the native side of com.prirolix.uvccamera.UVCCamera.
 *
 * One camera at a time (UVCCamera has no native handle), kept in the global state S.
 *
 * Simulator camera (nativeConnectSimulator):
 *   nativeGetSupportedVideoFormats() = {160, 121, 27}   (raw width, raw height, fps)
 *   IR frame 160 x 120, no visible channel.
 *   A raw frame is 160 x 121 little-endian 16-bit words: words 0..19199 are the 160 x 120 IR pixels in ADU
 *   (row-major), words 19200..19203 are metadata (frame counter, chip temperature word, focus position, 0),
 *   the remaining 156 words are unused. The matching Formats.def lines:
 *     In = 160 121 27
 *     Out = 160 120 27
 *     Def = (0 120 d:160)(19200 1 m:4 s:156)
 *   The simulator writes and reads its raw frame through the frame description it is given (IR_START_POS,
 *   IR_RAW_WIDTH as row stride, metadata byte offsets), so the scene lands wherever that Def puts it.
 *   Scene: background 6000 ADU in the top row rising to 6400 ADU in the bottom row; a warm disc (radius
 *   IR height / 8, 7000 ADU at its rim, 8000 ADU at its centre) circling the frame centre once every 4 s.
 *
 * Temperatures delivered and stored are 16-bit words, value = (°C + 100) x 10.
 * Longwave: a = raw * cosinus + alpha * dChip + boxFactor * dBox + boxOffset per pixel (dChip, dBox: chip and
 * box temperature minus chipTempRef, from the metadata chip word and the cali main section; 0 without them),
 * then °C = the range table at a - firstAdu (linear between entries, held at both ends); dead pixels take
 * their neighbour's value.
 * Shortwave (.dat): 14-byte header, then N blocks of one word (value = (°C + 100) x 10) followed by one ADU
 * word per pixel; each pixel's temperature is interpolated between the blocks, limited to tMin..tMax.
 *
 * USB camera (nativeConnectUsb), through libuvc, which finds it by vendor and product id; needs a real device:
 *   nativeGetSupportedVideoFormats() = (width, height, fps) of every frame size and rate of its uncompressed formats
 *   (a raw frame of 16-bit words, as above), or of its MJPEG formats for the video pyrometer's camera (uvcOnly).
 *   nativeStartStreaming opens the stream that the frame description names (RAW_WIDTH, RAW_HEIGHT, FPS); the frame
 *   thread takes each camera frame through the simulator's path (raw frame -> temperatures -> colours -> Java).
 *   Flash read (nativeStartStreaming(true)): the IR words go to Java as they come, with metadata words 0 and 1 as the
 *   frame's flash address (low word first). uvcOnly: each JPEG frame goes to Java as the visible image, alone.
 *   Property EXPOSURE: the camera terminal's absolute exposure time (100 us units); setting it selects manual
 *   exposure. The simulator keeps its own value. Without a device the connect fails; the simulator has no flash.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <libuvc/libuvc.h>
#include <locale.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum { RAW_WIDTH, RAW_HEIGHT, FPS, IR_WIDTH, IR_HEIGHT, IR_START_POS, IR_RAW_WIDTH, VIS_WIDTH, VIS_HEIGHT,
       VIS_START_POS, FD_SIZE };
enum { TEMP_FLAG_OFFSET, TEMP_CHIP_FACTOR, TEMP_CHIP_OFFSET, TEMP_BOX_OFFSET, MAIN_SIZE = 6 };
enum { PROPERTY_EXPOSURE = 14 };

static const int SIM_FORMAT[3] = {160, 121, 27};
#define SIM_CHIP_WORD 1300  /* 30.0 °C */

static JavaVM *vm;
static struct {
    pthread_mutex_t lock;
    pthread_cond_t wake;
    pthread_t thread;
    int running, stop;
    jobject cb;
    jmethodID on_new_frame;
    int is_sim, connected;
    uvc_context_t *uvc;               /* USB camera: libuvc context, device, stream */
    uvc_device_handle_t *devh;
    uvc_stream_handle_t *strm;
    int uvc_only, flash;              /* video pyrometer's camera; flash-read mode */
    int fd[FD_SIZE], have_fd;
    int *meta, nmeta;                 /* metadata byte offsets in the raw frame */
    float main[MAIN_SIZE];
    int have_main;
    int range;                        /* 0 none, 1 longwave, 2 shortwave */
    short first_adu;
    float *temps;
    int ntemps;
    double chip_ref;
    double *cosinus, *alpha, *box_factor, *box_offset;
    int npix;
    int *dead, ndead;
    unsigned char *sw;
    int sw_len;
    float sw_min, sw_max;
    unsigned char palette[720];
    float scale_lo, scale_hi;
    uint16_t *snap;
    int snap_w, snap_h, show_snap;
    uint16_t *last;                   /* last delivered temperature frame */
    int last_w, last_h;
    FILE *rec;
    int exposure;
    unsigned frame_no;
} S;

static void default_palette(void) {
    for (int i = 0; i < 240; i++)
        S.palette[3 * i] = S.palette[3 * i + 1] = S.palette[3 * i + 2] = (unsigned char) (i * 255 / 239);
}

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    (void) reserved;
    vm = jvm;
    pthread_condattr_t attr;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&S.wake, &attr);
    pthread_mutex_init(&S.lock, NULL);
    default_palette();
    return JNI_VERSION_1_6;
}

static void free_range(void) {
    free(S.temps); free(S.cosinus); free(S.alpha); free(S.box_factor); free(S.box_offset); free(S.dead); free(S.sw);
    S.temps = NULL; S.cosinus = S.alpha = S.box_factor = S.box_offset = NULL; S.dead = NULL; S.sw = NULL;
    S.ntemps = S.npix = S.ndead = S.sw_len = 0;
    S.range = 0;
}

/* ---------------------------------------------------------------------------------------- frames */

static int scene_adu(int x, int y, int h, double cx, double cy) {
    int r = h / 8;
    int adu = 6000 + (h > 1 ? y * 400 / (h - 1) : 0);
    int d2 = (x - (int) lround(cx)) * (x - (int) lround(cx)) + (y - (int) lround(cy)) * (y - (int) lround(cy));
    if (d2 < r * r)
        adu = 7000 + 1000 * (r * r - d2) / (r * r);
    return adu;
}

static int get_meta_word(const unsigned char *raw, int raw_bytes, int k) {
    if (2 * k + 1 >= S.nmeta || S.meta[2 * k] >= raw_bytes || S.meta[2 * k + 1] >= raw_bytes || S.meta[2 * k] < 0
        || S.meta[2 * k + 1] < 0)
        return -1;
    return raw[S.meta[2 * k]] | raw[S.meta[2 * k + 1]] << 8;
}

static void put_meta_word(unsigned char *raw, int raw_bytes, int k, int v) {
    if (2 * k + 1 >= S.nmeta || S.meta[2 * k] >= raw_bytes || S.meta[2 * k + 1] >= raw_bytes || S.meta[2 * k] < 0
        || S.meta[2 * k + 1] < 0)
        return;
    raw[S.meta[2 * k]] = (unsigned char) (v & 255);
    raw[S.meta[2 * k + 1]] = (unsigned char) (v >> 8 & 255);
}

static uint16_t to_word(double celsius) {
    double v = round((celsius + 100.0) * 10.0);
    return (uint16_t) (v < 0 ? 0 : v > 65535 ? 65535 : v);
}

/* The simulator's raw frame, laid out by the frame description. */
static void simulate(uint16_t *raw, int raw_words) {
    int w = S.fd[IR_WIDTH], h = S.fd[IR_HEIGHT], start = S.fd[IR_START_POS];
    int stride = S.fd[IR_RAW_WIDTH] > 0 ? S.fd[IR_RAW_WIDTH] : w;
    int fps = S.fd[FPS] > 0 ? S.fd[FPS] : SIM_FORMAT[2];
    double a = 2 * M_PI * (S.frame_no % (unsigned) (4 * fps)) / (4.0 * fps);
    double cx = w / 2.0 + w / 4.0 * cos(a), cy = h / 2.0 + h / 4.0 * sin(a);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            long p = start + (long) y * stride + x;
            if (p < raw_words)
                raw[p] = (uint16_t) scene_adu(x, y, h, cx, cy);
        }
    put_meta_word((unsigned char *) raw, raw_words * 2, 0, (int) (S.frame_no & 0xffff));
    put_meta_word((unsigned char *) raw, raw_words * 2, 1, SIM_CHIP_WORD);
    put_meta_word((unsigned char *) raw, raw_words * 2, 2, 0);
    S.frame_no++;
}

static double table_temp(double a) {
    double i = a - S.first_adu;
    if (i <= 0) return S.temps[0];
    if (i >= S.ntemps - 1) return S.temps[S.ntemps - 1];
    int k = (int) i;
    return S.temps[k] + (S.temps[k + 1] - S.temps[k]) * (i - k);
}

/* Raw frame -> temperature words; 0 if no range fits the frame. */
static int temperatures(const uint16_t *raw, int raw_words, uint16_t *tw, int n) {
    int w = S.fd[IR_WIDTH], start = S.fd[IR_START_POS];
    int stride = S.fd[IR_RAW_WIDTH] > 0 ? S.fd[IR_RAW_WIDTH] : w;
    for (int i = 0; i < n; i++) {
        long p = start + (long) (i / w) * stride + i % w;
        tw[i] = p < raw_words ? raw[p] : 0;         /* ADU for now */
    }
    if (S.flash) return 1;                          /* flash read: the words as they come */
    if (S.range == 1) {
        double d_chip = 0, d_box = 0;
        int chip_word = get_meta_word((const unsigned char *) raw, raw_words * 2, 1);
        if (S.have_main && chip_word >= 0) {
            double chip = chip_word * S.main[TEMP_CHIP_FACTOR] + S.main[TEMP_CHIP_OFFSET];
            d_chip = chip - S.chip_ref;
            d_box = chip + S.main[TEMP_BOX_OFFSET] - S.chip_ref;
        }
        int per_pixel = S.npix == n;
        for (int i = 0; i < n; i++) {
            double a = tw[i];
            if (per_pixel)
                a = a * S.cosinus[i] + S.alpha[i] * d_chip + S.box_factor[i] * d_box + S.box_offset[i];
            tw[i] = to_word(table_temp(a));
        }
        if (per_pixel)
            for (int k = 0; k < S.ndead; k++)
                if (S.dead[k] >= 0 && S.dead[k] < n && n > 1)
                    tw[S.dead[k]] = tw[S.dead[k] > 0 ? S.dead[k] - 1 : 1];
        return 1;
    }
    if (S.range == 2) {
        int block = 2 + 2 * n, count = (S.sw_len - 14) / block;
        if (S.sw_len < 14 || (S.sw_len - 14) % block || count < 2) return 0;
        const unsigned char *b = S.sw + 14;
        for (int i = 0; i < n; i++) {
            double a = tw[i], t = 0;
            for (int k = 0; k + 1 < count; k++) {
                const unsigned char *p = b + k * block, *q = p + block;
                double a0 = p[2 + 2 * i] | p[3 + 2 * i] << 8, a1 = q[2 + 2 * i] | q[3 + 2 * i] << 8;
                double t0 = (p[0] | p[1] << 8) / 10.0 - 100, t1 = (q[0] | q[1] << 8) / 10.0 - 100;
                t = a1 == a0 ? t0 : t0 + (t1 - t0) * (a - a0) / (a1 - a0);
                if (a <= a1) break;                 /* first segment that reaches a; last one extrapolates */
            }
            tw[i] = to_word(t < S.sw_min ? S.sw_min : t > S.sw_max ? S.sw_max : t);
        }
        return 1;
    }
    return 0;
}

static void on_new_frame(JNIEnv *env, jobject tb, jobject cb, jobject vb, int flash, int focus, int hot, int cold) {
    (*env)->CallVoidMethod(env, S.cb, S.on_new_frame, tb, cb, vb, flash, (jshort) focus, hot, cold);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, tb);
    (*env)->DeleteLocalRef(env, cb);
    (*env)->DeleteLocalRef(env, vb);
}

/* Colours through the palette and colour scale, finds the spots and hands the frame to Java. */
static void deliver(JNIEnv *env, uint16_t *tw, int w, int h, int focus, int flash) {
    int n = w * h, hot = 0, cold = 0;
    for (int i = 1; i < n; i++) {
        if (tw[i] > tw[hot]) hot = i;
        if (tw[i] < tw[cold]) cold = i;
    }
    double lo = S.scale_lo, hi = S.scale_hi;
    if (lo == 0 && hi == 0) {
        lo = tw[cold] / 10.0 - 100;
        hi = tw[hot] / 10.0 - 100;
    }
    uint16_t *col = malloc((size_t) n * 2);
    if (!col) {
        free(tw);
        return;
    }
    for (int i = 0; i < n; i++) {
        double t = tw[i] / 10.0 - 100;
        int k = hi - lo < 1e-6 ? (t >= hi ? 239 : 0) : (int) lround((t - lo) / (hi - lo) * 239);
        k = k < 0 ? 0 : k > 239 ? 239 : k;
        const unsigned char *c = S.palette + 3 * k;
        col[i] = (uint16_t) ((c[0] >> 3) << 11 | (c[1] >> 2) << 5 | c[2] >> 3);   /* RGB_565, host order (LE) */
    }
    on_new_frame(env, (*env)->NewDirectByteBuffer(env, tw, (jlong) n * 2),
                 (*env)->NewDirectByteBuffer(env, col, (jlong) n * 2), NULL, flash, focus, hot, cold);
    free(col);
    free(S.last);
    S.last = tw;
    S.last_w = w;
    S.last_h = h;
}

/* The next frame: the camera's (data, bytes) or, without data, the simulator's. */
static void next_frame(JNIEnv *env, const void *data, size_t bytes) {
    if (!S.have_fd) return;
    if (S.show_snap) {
        uint16_t *tw = malloc((size_t) S.snap_w * S.snap_h * 2);
        if (!tw) return;
        memcpy(tw, S.snap, (size_t) S.snap_w * S.snap_h * 2);
        deliver(env, tw, S.snap_w, S.snap_h, 0, 0);
        return;
    }
    if (S.uvc_only) {   /* the video pyrometer's JPEG image */
        if (data && bytes)
            on_new_frame(env, NULL, NULL, (*env)->NewDirectByteBuffer(env, (void *) data, (jlong) bytes), 0, 0, 0, 0);
        return;
    }
    int raw_words = S.fd[RAW_WIDTH] * S.fd[RAW_HEIGHT], n = S.fd[IR_WIDTH] * S.fd[IR_HEIGHT];
    uint16_t *raw = calloc((size_t) raw_words, 2), *tw = malloc((size_t) n * 2);
    if (raw && tw) {
        if (data)
            memcpy(raw, data, bytes < (size_t) raw_words * 2 ? bytes : (size_t) raw_words * 2);
        else
            simulate(raw, raw_words);
        if (S.rec)
            fwrite(raw, 2, (size_t) raw_words, S.rec);
        if (temperatures(raw, raw_words, tw, n)) {
            const unsigned char *m = (const unsigned char *) raw;
            int focus = get_meta_word(m, raw_words * 2, 2);
            int lo = get_meta_word(m, raw_words * 2, 0), hi = get_meta_word(m, raw_words * 2, 1);
            int flash = S.flash && lo >= 0 && hi >= 0 ? (int) ((unsigned) hi << 16 | (unsigned) lo) : 0;
            deliver(env, tw, S.fd[IR_WIDTH], S.fd[IR_HEIGHT], focus < 0 ? 0 : focus, flash);
            tw = NULL;
        }
    }
    free(raw);
    free(tw);
}

static void *stream(void *arg) {
    (void) arg;
    JNIEnv *env;
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) != JNI_OK) return NULL;
    struct timespec next;
    clock_gettime(CLOCK_MONOTONIC, &next);
    pthread_mutex_lock(&S.lock);
    while (!S.stop) {
        if (S.strm) {   /* USB: the camera sets the pace */
            uvc_stream_handle_t *strm = S.strm;
            uvc_frame_t *f = NULL;
            pthread_mutex_unlock(&S.lock);
            /* a whole second, so the deadline needs no nanosecond carry; stop_stream wakes it earlier */
            uvc_error_t r = uvc_stream_get_frame(strm, &f, 1000000);
            pthread_mutex_lock(&S.lock);
            if (r == UVC_SUCCESS && f && !S.stop)
                next_frame(env, f->data, f->data_bytes);
            continue;
        }
        next_frame(env, NULL, 0);
        int fps = S.have_fd && S.fd[FPS] > 0 ? S.fd[FPS] : SIM_FORMAT[2];
        next.tv_nsec += 1000000000L / fps;
        if (next.tv_nsec >= 1000000000L) {
            next.tv_sec++;
            next.tv_nsec -= 1000000000L;
        }
        while (!S.stop && pthread_cond_timedwait(&S.wake, &S.lock, &next) == 0) {}
    }
    pthread_mutex_unlock(&S.lock);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Stops the frame thread and closes the camera's stream; returns after its last frame. Call without holding the
 * lock. */
static void stop_stream(void) {
    pthread_mutex_lock(&S.lock);
    int running = S.running;
    uvc_stream_handle_t *strm = S.strm;
    S.stop = 1;
    pthread_cond_broadcast(&S.wake);
    pthread_mutex_unlock(&S.lock);
    if (strm)
        uvc_stream_stop(strm);
    if (running)
        pthread_join(S.thread, NULL);
    pthread_mutex_lock(&S.lock);
    S.running = 0;
    if (S.strm)
        uvc_stream_close(S.strm);
    S.strm = NULL;
    pthread_mutex_unlock(&S.lock);
}

/* ---------------------------------------------------------------------------------------- USB camera */

/* Opens and starts the camera's stream in the format that the frame description names. */
static int open_usb_stream(void) {
    uvc_stream_ctrl_t ctrl;
    enum uvc_frame_format format = S.uvc_only ? UVC_FRAME_FORMAT_MJPEG : UVC_FRAME_FORMAT_UNCOMPRESSED;
    if (!S.have_fd
        || uvc_get_stream_ctrl_format_size(S.devh, &ctrl, format, S.fd[RAW_WIDTH], S.fd[RAW_HEIGHT], S.fd[FPS])
           != UVC_SUCCESS
        || uvc_stream_open_ctrl(S.devh, &S.strm, &ctrl) != UVC_SUCCESS) {
        S.strm = NULL;
        return 0;
    }
    if (uvc_stream_start(S.strm, NULL, NULL, 0) == UVC_SUCCESS)
        return 1;
    uvc_stream_close(S.strm);
    S.strm = NULL;
    return 0;
}

/* Closes the camera; its stream must be closed already. */
static void close_usb(void) {
    if (S.devh) uvc_close(S.devh);
    if (S.uvc) uvc_exit(S.uvc);
    S.devh = NULL;
    S.uvc = NULL;
}

static void add_format(JNIEnv *env, jintArray a, int *n, const uvc_frame_desc_t *d, uint32_t interval) {
    jint f[3] = {d->wWidth, d->wHeight, (jint) (10000000 / interval)};   /* as libuvc matches a rate */
    if (a) (*env)->SetIntArrayRegion(env, a, 3 * *n, 3, f);
    (*n)++;
}

/* Writes the camera's (width, height, fps) triples into a (NULL: counts only); returns their number. */
static int usb_formats(JNIEnv *env, jintArray a) {
    int n = 0;
    enum uvc_vs_desc_subtype want = S.uvc_only ? UVC_VS_FORMAT_MJPEG : UVC_VS_FORMAT_UNCOMPRESSED;
    for (const uvc_format_desc_t *f = uvc_get_format_descs(S.devh); f; f = f->next)
        for (const uvc_frame_desc_t *d = f->bDescriptorSubtype == want ? f->frame_descs : NULL; d; d = d->next)
            if (d->intervals)
                for (const uint32_t *i = d->intervals; *i; i++)
                    add_format(env, a, &n, d, *i);
            else if (d->dwMinFrameInterval)   /* a continuous range: its fastest rate */
                add_format(env, a, &n, d, d->dwMinFrameInterval);
    return n;
}

/* ---------------------------------------------------------------------------------------- TIFF */

static void put16(unsigned char *p, unsigned v) { p[0] = v & 255; p[1] = v >> 8 & 255; }
static void put32(unsigned char *p, unsigned v) { put16(p, v & 0xffff); put16(p + 2, v >> 16); }
static unsigned get16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned get32(const unsigned char *p) { return get16(p) | get16(p + 2) << 16; }

static void tag(unsigned char **e, unsigned id, unsigned type, unsigned count, unsigned value) {
    put16(*e, id); put16(*e + 2, type); put32(*e + 4, count);
    put32(*e + 8, 0);
    if (type == 3 && count == 1) put16(*e + 8, value); else put32(*e + 8, value);
    *e += 12;
}

/* Baseline TIFF: 16-bit grayscale of temperature words, metadata as key=value lines in ImageDescription. */
static int write_tiff(const char *path, const uint16_t *tw, int w, int h, const char *desc) {
    enum { NTAGS = 12, IFD = 8, XRES = IFD + 2 + NTAGS * 12 + 4, DESC = XRES + 16 };
    unsigned dlen = (unsigned) strlen(desc) + 1, data = (DESC + dlen + 1) & ~1u, size = data + (unsigned) (w * h * 2);
    unsigned char *f = calloc(size, 1);
    if (!f) return 0;
    memcpy(f, "II", 2); put16(f + 2, 42); put32(f + 4, IFD);
    put16(f + IFD, NTAGS);
    unsigned char *e = f + IFD + 2;
    tag(&e, 256, 4, 1, (unsigned) w);           /* ImageWidth */
    tag(&e, 257, 4, 1, (unsigned) h);           /* ImageLength */
    tag(&e, 258, 3, 1, 16);                     /* BitsPerSample */
    tag(&e, 259, 3, 1, 1);                      /* Compression: none */
    tag(&e, 262, 3, 1, 1);                      /* PhotometricInterpretation: BlackIsZero */
    tag(&e, 270, 2, dlen, DESC);                /* ImageDescription */
    tag(&e, 273, 4, 1, data);                   /* StripOffsets */
    tag(&e, 277, 3, 1, 1);                      /* SamplesPerPixel */
    tag(&e, 278, 4, 1, (unsigned) h);           /* RowsPerStrip */
    tag(&e, 279, 4, 1, (unsigned) (w * h * 2)); /* StripByteCounts */
    tag(&e, 282, 5, 1, XRES);                   /* XResolution */
    tag(&e, 283, 5, 1, XRES + 8);               /* YResolution (ResolutionUnit defaults to inch) */
    put32(f + XRES, 72); put32(f + XRES + 4, 1); put32(f + XRES + 8, 72); put32(f + XRES + 12, 1);
    memcpy(f + DESC, desc, dlen);
    for (int i = 0; i < w * h; i++)
        put16(f + data + 2 * i, tw[i]);
    FILE *out = fopen(path, "wb");
    int ok = out && fwrite(f, 1, size, out) == size;
    if (out && fclose(out)) ok = 0;
    free(f);
    return ok;
}

/* Reads a file written by write_tiff: the image into *tw (malloc'd), the description into desc. */
static int read_tiff(const char *path, uint16_t **tw, int *w, int *h, char *desc, size_t desc_size) {
    FILE *in = fopen(path, "rb");
    if (!in) return 0;
    fseek(in, 0, SEEK_END);
    long size = ftell(in);
    fseek(in, 0, SEEK_SET);
    unsigned char *f = size > 8 ? malloc((size_t) size) : NULL;
    int ok = f && fread(f, 1, (size_t) size, in) == (size_t) size;
    fclose(in);
    unsigned width = 0, height = 0, bits = 0, compression = 1, strip = 0;
    desc[0] = 0;
    if (ok && memcmp(f, "II", 2) == 0 && get16(f + 2) == 42 && get32(f + 4) + 2 <= (unsigned long) size) {
        unsigned ifd = get32(f + 4), count = get16(f + ifd);
        for (unsigned k = 0; k < count && ifd + 2 + 12 * (k + 1) <= (unsigned long) size; k++) {
            const unsigned char *e = f + ifd + 2 + 12 * k;
            unsigned id = get16(e), type = get16(e + 2), n = get32(e + 4);
            unsigned v = type == 3 ? get16(e + 8) : get32(e + 8);
            if (id == 256) width = v;
            else if (id == 257) height = v;
            else if (id == 258) bits = v;
            else if (id == 259) compression = v;
            else if (id == 273) strip = v;
            else if (id == 270 && type == 2) {
                const unsigned char *s = n <= 4 ? e + 8 : v + (unsigned long) n <= (unsigned long) size ? f + v : NULL;
                size_t len = s ? (n < desc_size ? n : desc_size - 1) : 0;
                memcpy(desc, s ? (const char *) s : "", len);
                desc[len] = 0;
            }
        }
    }
    ok = ok && width && height && bits == 16 && compression == 1 && width * height < (1u << 26)
         && strip + 2UL * width * height <= (unsigned long) size;
    if (ok && (*tw = malloc(2UL * width * height))) {
        for (unsigned i = 0; i < width * height; i++)
            (*tw)[i] = (uint16_t) get16(f + strip + 2 * i);
        *w = (int) width;
        *h = (int) height;
    } else
        ok = 0;
    free(f);
    return ok;
}

/* Numbers in the description always use '.', whatever the process locale. */
static locale_t c_numeric(void) {
    static locale_t c;
    if (!c) c = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0);
    return c;
}

static double desc_value(const char *desc, const char *key) {
    char k[32];
    snprintf(k, sizeof k, "\n%s=", key);
    const char *p = strstr(desc, k);
    locale_t old = uselocale(c_numeric());
    double v = p ? strtod(p + strlen(k), NULL) : 0;
    uselocale(old);
    return v;
}

/* ---------------------------------------------------------------------------------------- JNI */

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_prirolix_uvccamera_UVCCamera_##name

JNI(jboolean, nativeCreate)(JNIEnv *env, jobject self, jobject callback, jboolean isSimulator, jobject assets) {
    (void) self; (void) assets;
    stop_stream();
    pthread_mutex_lock(&S.lock);
    if (S.cb) (*env)->DeleteGlobalRef(env, S.cb);
    S.cb = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
    S.on_new_frame = callback ? (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onNewFrame",
                                                    "(Ljava/nio/ByteBuffer;Ljava/nio/ByteBuffer;Ljava/nio/ByteBuffer;ISII)V")
                              : NULL;
    close_usb();
    S.is_sim = isSimulator;
    S.connected = S.uvc_only = S.flash = 0;
    jboolean ok = S.cb && S.on_new_frame;
    pthread_mutex_unlock(&S.lock);
    return ok;
}

JNI(jboolean, nativeConnectUsb)(JNIEnv *env, jobject self, jint vid, jint pid, jint fd, jint bus, jint dev,
                                jstring usbfs, jboolean uvcOnly) {
    (void) env; (void) self; (void) fd; (void) bus; (void) dev; (void) usbfs;   /* Linux: libuvc finds the device */
    stop_stream();
    pthread_mutex_lock(&S.lock);
    close_usb();
    uvc_device_t *d = NULL;
    if (!S.is_sim && S.cb && uvc_init(&S.uvc, NULL) == UVC_SUCCESS
        && uvc_find_device(S.uvc, &d, vid, pid, NULL) == UVC_SUCCESS) {
        if (uvc_open(d, &S.devh) != UVC_SUCCESS)
            S.devh = NULL;
        uvc_unref_device(d);
    }
    if (!S.devh)
        close_usb();
    S.uvc_only = uvcOnly;
    S.connected = S.devh != NULL;
    jboolean ok = (jboolean) S.connected;
    pthread_mutex_unlock(&S.lock);
    return ok;
}

JNI(jboolean, nativeConnectSimulator)(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    pthread_mutex_lock(&S.lock);
    S.connected = S.is_sim && S.cb;
    jboolean ok = (jboolean) S.connected;
    pthread_mutex_unlock(&S.lock);
    return ok;
}

JNI(jintArray, nativeGetSupportedVideoFormats)(JNIEnv *env, jobject self) {
    (void) self;
    pthread_mutex_lock(&S.lock);
    jintArray a = S.connected ? (*env)->NewIntArray(env, S.devh ? 3 * usb_formats(env, NULL) : 3) : NULL;
    if (a && S.devh)
        usb_formats(env, a);
    else if (a)
        (*env)->SetIntArrayRegion(env, a, 0, 3, SIM_FORMAT);
    pthread_mutex_unlock(&S.lock);
    return a;
}

JNI(jboolean, nativeSetFrameDescription)(JNIEnv *env, jobject self, jintArray fd, jintArray extra) {
    (void) self;
    if (!fd || (*env)->GetArrayLength(env, fd) < FD_SIZE) return JNI_FALSE;
    int d[FD_SIZE];
    (*env)->GetIntArrayRegion(env, fd, 0, FD_SIZE, d);
    if (d[RAW_WIDTH] <= 0 || d[RAW_HEIGHT] <= 0 || d[IR_WIDTH] <= 0 || d[IR_HEIGHT] <= 0) return JNI_FALSE;
    int n = extra ? (*env)->GetArrayLength(env, extra) : 0;
    int *meta = n ? malloc(sizeof(int) * (size_t) n) : NULL;
    if (n && !meta) return JNI_FALSE;
    if (n) (*env)->GetIntArrayRegion(env, extra, 0, n, meta);
    pthread_mutex_lock(&S.lock);
    memcpy(S.fd, d, sizeof d);
    free(S.meta);
    S.meta = meta;
    S.nmeta = n;
    S.have_fd = 1;
    pthread_mutex_unlock(&S.lock);
    return JNI_TRUE;
}

JNI(jboolean, nativeSetCaliMainSection)(JNIEnv *env, jobject self, jfloatArray cal) {
    (void) self;
    if (!cal || (*env)->GetArrayLength(env, cal) < MAIN_SIZE) return JNI_FALSE;
    pthread_mutex_lock(&S.lock);
    (*env)->GetFloatArrayRegion(env, cal, 0, MAIN_SIZE, S.main);
    S.have_main = 1;
    pthread_mutex_unlock(&S.lock);
    return JNI_TRUE;
}

static double *copy_doubles(JNIEnv *env, jdoubleArray a, int n) {
    double *p = a && (*env)->GetArrayLength(env, a) == n ? malloc(sizeof(double) * (size_t) n) : NULL;
    if (p) (*env)->GetDoubleArrayRegion(env, a, 0, n, p);
    return p;
}

JNI(jboolean, nativeSetLongwaveTemperatureRange)(JNIEnv *env, jobject self, jshort firstAdu, jfloatArray temps,
                                                 jdouble chipTempRef, jdouble energyDeltaBXFRef, jdoubleArray cosinus,
                                                 jdoubleArray alpha, jdoubleArray boxFactor, jdoubleArray boxOffset,
                                                 jintArray deadPixels) {
    (void) self; (void) energyDeltaBXFRef;
    int nt = temps ? (*env)->GetArrayLength(env, temps) : 0;
    if (nt == 0) return JNI_FALSE;
    pthread_mutex_lock(&S.lock);
    free_range();
    S.temps = malloc(sizeof(float) * (size_t) nt);
    if (S.temps) (*env)->GetFloatArrayRegion(env, temps, 0, nt, S.temps);
    S.ntemps = nt;
    S.first_adu = firstAdu;
    S.chip_ref = chipTempRef;
    int np = cosinus ? (*env)->GetArrayLength(env, cosinus) : 0;
    S.cosinus = copy_doubles(env, cosinus, np);
    S.alpha = copy_doubles(env, alpha, np);
    S.box_factor = copy_doubles(env, boxFactor, np);
    S.box_offset = copy_doubles(env, boxOffset, np);
    S.npix = S.cosinus && S.alpha && S.box_factor && S.box_offset ? np : 0;
    S.ndead = deadPixels ? (*env)->GetArrayLength(env, deadPixels) : 0;
    S.dead = S.ndead ? malloc(sizeof(int) * (size_t) S.ndead) : NULL;
    if (S.dead) (*env)->GetIntArrayRegion(env, deadPixels, 0, S.ndead, S.dead); else S.ndead = 0;
    S.range = S.temps ? 1 : 0;
    jboolean ok = (jboolean) S.range;
    pthread_mutex_unlock(&S.lock);
    return ok;
}

JNI(jboolean, nativeSetShortwaveTemperatureRange)(JNIEnv *env, jobject self, jbyteArray data, jfloat tMin, jfloat tMax) {
    (void) self;
    int n = data ? (*env)->GetArrayLength(env, data) : 0;
    if (n <= 14) return JNI_FALSE;
    pthread_mutex_lock(&S.lock);
    free_range();
    S.sw = malloc((size_t) n);
    if (S.sw) (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) S.sw);
    S.sw_len = S.sw ? n : 0;
    S.sw_min = tMin;
    S.sw_max = tMax;
    S.range = S.sw ? 2 : 0;
    jboolean ok = (jboolean) S.range;
    pthread_mutex_unlock(&S.lock);
    return ok;
}

JNI(jboolean, nativeSetPalette)(JNIEnv *env, jobject self, jintArray palette) {
    (void) self;
    if (!palette || (*env)->GetArrayLength(env, palette) != 720) return JNI_FALSE;
    jint p[720];
    (*env)->GetIntArrayRegion(env, palette, 0, 720, p);
    pthread_mutex_lock(&S.lock);
    for (int i = 0; i < 720; i++)
        S.palette[i] = (unsigned char) (p[i] < 0 ? 0 : p[i] > 255 ? 255 : p[i]);
    pthread_mutex_unlock(&S.lock);
    return JNI_TRUE;
}

JNI(jboolean, nativeSetColorScale)(JNIEnv *env, jobject self, jfloat low, jfloat high) {
    (void) env; (void) self;
    pthread_mutex_lock(&S.lock);
    S.scale_lo = low;
    S.scale_hi = high;
    pthread_mutex_unlock(&S.lock);
    return JNI_TRUE;
}

JNI(jboolean, nativeStartStreaming)(JNIEnv *env, jobject self, jboolean flashRead) {
    (void) env; (void) self;
    pthread_mutex_lock(&S.lock);
    jboolean ok = S.connected && !(flashRead && S.is_sim)   /* reading the camera's flash memory needs the device */
                  && (S.running || !S.devh || open_usb_stream())
                  && (S.running || pthread_create(&S.thread, NULL, stream, NULL) == 0);
    if (ok) {
        S.flash = flashRead;
        if (!S.running) {
            S.running = 1;
            S.stop = 0;
        }
    } else if (!S.running && S.strm) {
        uvc_stream_close(S.strm);
        S.strm = NULL;
    }
    pthread_mutex_unlock(&S.lock);
    return ok;
}

JNI(jboolean, nativeDestroy)(JNIEnv *env, jobject self) {
    (void) self;
    stop_stream();
    pthread_mutex_lock(&S.lock);
    close_usb();
    if (S.cb) (*env)->DeleteGlobalRef(env, S.cb);
    S.cb = NULL;
    S.connected = S.have_fd = S.have_main = S.show_snap = S.uvc_only = S.flash = 0;
    free_range();
    free(S.meta); free(S.snap); free(S.last);
    S.meta = NULL; S.snap = S.last = NULL; S.nmeta = 0;
    if (S.rec) fclose(S.rec);
    S.rec = NULL;
    S.scale_lo = S.scale_hi = 0;
    default_palette();
    pthread_mutex_unlock(&S.lock);
    return JNI_TRUE;
}

JNI(jobject, nativeLoadSnapshot)(JNIEnv *env, jobject self, jstring path) {
    (void) self;
    if (!path) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    uint16_t *tw = NULL;
    int w = 0, h = 0;
    char desc[1024];
    int ok = p && read_tiff(p, &tw, &w, &h, desc, sizeof desc);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (!ok) return NULL;
    jclass c = (*env)->FindClass(env, "com/prirolix/uvccamera/SnapshotMetadata");
    jobject m = c ? (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V")) : NULL;
    if (!m) {
        free(tw);
        return NULL;
    }
    (*env)->SetObjectField(env, m, (*env)->GetFieldID(env, c, "filePath", "Ljava/lang/String;"), path);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "width", "I"), w);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "height", "I"), h);
    (*env)->SetFloatField(env, m, (*env)->GetFieldID(env, c, "tempMinRange", "F"), (jfloat) desc_value(desc, "tempMinRange"));
    (*env)->SetFloatField(env, m, (*env)->GetFieldID(env, c, "tempMaxRange", "F"), (jfloat) desc_value(desc, "tempMaxRange"));
    (*env)->SetDoubleField(env, m, (*env)->GetFieldID(env, c, "lambda", "D"), desc_value(desc, "lambda"));
    static const char *ints[] = {"optics", "serialNumber", "firmwareRev", "hardwareRev"};
    for (int i = 0; i < 4; i++)
        (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, ints[i], "I"), (jint) desc_value(desc, ints[i]));
    pthread_mutex_lock(&S.lock);
    free(S.snap);
    S.snap = tw;
    S.snap_w = w;
    S.snap_h = h;
    pthread_mutex_unlock(&S.lock);
    return m;
}

JNI(jboolean, nativeShowSnapshot)(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    pthread_mutex_lock(&S.lock);
    S.show_snap = S.snap != NULL;
    jboolean ok = (jboolean) S.show_snap;
    pthread_mutex_unlock(&S.lock);
    return ok;
}

JNI(void, nativeHideSnapshot)(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    pthread_mutex_lock(&S.lock);
    S.show_snap = 0;
    pthread_mutex_unlock(&S.lock);
}

JNI(jboolean, nativeTakeSnapshot)(JNIEnv *env, jobject self, jobject m) {
    (void) self;
    if (!m) return JNI_FALSE;
    jclass c = (*env)->GetObjectClass(env, m);
    jstring path = (jstring) (*env)->GetObjectField(env, m, (*env)->GetFieldID(env, c, "filePath", "Ljava/lang/String;"));
    if (!path) return JNI_FALSE;
    char desc[512];
    locale_t old = uselocale(c_numeric());
    snprintf(desc, sizeof desc,
             "Temperatures: value = (degC + 100) * 10\nserialNumber=%d\noptics=%d\ntempMinRange=%.9g\n"
             "tempMaxRange=%.9g\nlambda=%.17g\nhardwareRev=%d\nfirmwareRev=%d\n",
             (*env)->GetIntField(env, m, (*env)->GetFieldID(env, c, "serialNumber", "I")),
             (*env)->GetIntField(env, m, (*env)->GetFieldID(env, c, "optics", "I")),
             (*env)->GetFloatField(env, m, (*env)->GetFieldID(env, c, "tempMinRange", "F")),
             (*env)->GetFloatField(env, m, (*env)->GetFieldID(env, c, "tempMaxRange", "F")),
             (*env)->GetDoubleField(env, m, (*env)->GetFieldID(env, c, "lambda", "D")),
             (*env)->GetIntField(env, m, (*env)->GetFieldID(env, c, "hardwareRev", "I")),
             (*env)->GetIntField(env, m, (*env)->GetFieldID(env, c, "firmwareRev", "I")));
    uselocale(old);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (!p) return JNI_FALSE;
    pthread_mutex_lock(&S.lock);
    int ok = S.last && write_tiff(p, S.last, S.last_w, S.last_h, desc);
    pthread_mutex_unlock(&S.lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return (jboolean) ok;
}

JNI(void, nativeRecordFrames)(JNIEnv *env, jobject self, jboolean on, jstring path) {
    (void) self;
    const char *p = on && path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    pthread_mutex_lock(&S.lock);
    if (S.rec) fclose(S.rec);
    S.rec = p ? fopen(p, "wb") : NULL;
    pthread_mutex_unlock(&S.lock);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
}

JNI(jint, nativeGetProperty)(JNIEnv *env, jobject self, jint id) {
    (void) env; (void) self;
    uint32_t t = 0;
    pthread_mutex_lock(&S.lock);
    jint v = id != PROPERTY_EXPOSURE ? -1
             : !S.devh ? S.exposure
             : uvc_get_exposure_abs(S.devh, &t, UVC_GET_CUR) == UVC_SUCCESS ? (jint) t : -1;
    pthread_mutex_unlock(&S.lock);
    return v;
}

JNI(jboolean, nativeSetProperty)(JNIEnv *env, jobject self, jint id, jint value) {
    (void) env; (void) self;
    if (id != PROPERTY_EXPOSURE) return JNI_FALSE;
    pthread_mutex_lock(&S.lock);
    jboolean ok = JNI_TRUE;
    if (S.devh) {
        uvc_set_ae_mode(S.devh, 1);   /* manual: the absolute exposure time holds only then */
        ok = value >= 0 && uvc_set_exposure_abs(S.devh, (uint32_t) value) == UVC_SUCCESS;
    } else
        S.exposure = value;
    pthread_mutex_unlock(&S.lock);
    return ok;
}
