/* libnativemem: the native side of com.zenbevio.csharp.NativeMem, plain malloc/free buffers. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* Returns the buffer's address, or 0 when the allocation fails. */
JNIEXPORT jlong JNICALL Java_com_zenbevio_csharp_NativeMem_createBuffer(JNIEnv *env, jclass cls, jint size) {
    if (size <= 0) return 0;
    return (jlong) (intptr_t) malloc((size_t) size);
}

JNIEXPORT void JNICALL Java_com_zenbevio_csharp_NativeMem_freeBuffer(JNIEnv *env, jclass cls, jlong pointer) {
    free((void *) (intptr_t) pointer);
}
