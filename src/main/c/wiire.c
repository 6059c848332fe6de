/* libwiire: the native half of com.obroria.wiire.core.util.FileUtils.
 * loadBitmap reads a raw image of width x height 32-bit ARGB pixels from imagePath and
 * scales it (nearest neighbour) into bytes, which holds targetWidth x targetHeight pixels. */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_com_obroria_wiire_core_util_FileUtils_loadBitmap(
        JNIEnv *env, jclass cls, jstring imagePath, jintArray bytes,
        jint width, jint height, jint targetWidth, jint targetHeight) {
    const char *path = (*env)->GetStringUTFChars(env, imagePath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, imagePath, path);
    if (f == NULL || width <= 0 || height <= 0) {
        if (f) fclose(f);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "cannot read image");
        return;
    }
    uint32_t *src = malloc((size_t) width * height * 4);
    size_t got = fread(src, 4, (size_t) width * height, f);
    fclose(f);
    jint *dst = (*env)->GetIntArrayElements(env, bytes, NULL);
    for (jint y = 0; y < targetHeight; y++) {
        for (jint x = 0; x < targetWidth; x++) {
            size_t i = (size_t) (y * height / targetHeight) * width + (x * width / targetWidth);
            dst[y * targetWidth + x] = i < got ? (jint) src[i] : 0;
        }
    }
    (*env)->ReleaseIntArrayElements(env, bytes, dst, 0);
    free(src);
}
