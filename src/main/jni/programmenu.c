/* LTESettings.writeModeFile: writes the selected MOID mode to the device's mode file.
 * PGM_MOID_MODE_FILE names another file, for runs off the device. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define MODE_FILE "/pds/public/moid_mode"

JNIEXPORT jint JNICALL
Java_com_motorola_programmenu_LTESettings_writeModeFile(JNIEnv *env, jclass clazz, jint mode)
{
    const char *path = getenv("PGM_MOID_MODE_FILE");
    FILE *f = fopen(path ? path : MODE_FILE, "w");
    if (f == NULL)
        return -1;
    int written = fprintf(f, "%d\n", (int) mode);
    return (fclose(f) == 0 && written > 0) ? 0 : -1;
}
