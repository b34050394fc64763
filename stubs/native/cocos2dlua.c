/*
 * Stand-in for the game's native library, libcocos2dlua.so. The engine and the Lua game are not
 * here: each native callback that the Java side calls logs its name and arguments through
 * android.util.Log, tag "cocos2dlua", as "name(arg1, arg2, ...)".
 */
#include <jni.h>
#include <stdio.h>

typedef struct {
    char text[4096];
    size_t len;
} Line;

static void addText(Line *line, const char *text) {
    if (line->len >= sizeof(line->text)) {
        return;
    }
    int n = snprintf(line->text + line->len, sizeof(line->text) - line->len, "%s%s",
                     line->text[line->len - 1] == '(' ? "" : ", ", text);
    line->len += n > 0 ? (size_t) n : 0;
}

static void addString(JNIEnv *env, Line *line, jstring value) {
    if (value == NULL) {
        addText(line, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    addText(line, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void addInt(Line *line, jint value) {
    char number[16];
    snprintf(number, sizeof(number), "%d", (int) value);
    addText(line, number);
}

static void start(Line *line, const char *name) {
    line->len = (size_t) snprintf(line->text, sizeof(line->text), "%s(", name);
}

static void logLine(JNIEnv *env, Line *line) {
    if (line->len < sizeof(line->text) - 1) {
        line->text[line->len++] = ')';
        line->text[line->len] = '\0';
    }
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dlua"),
                                (*env)->NewStringUTF(env, line->text));
}

static void logStrings(JNIEnv *env, const char *name, int count, jstring *values) {
    Line line;
    start(&line, name);
    for (int i = 0; i < count; ++i) {
        addString(env, &line, values[i]);
    }
    logLine(env, &line);
}

static void logNotification(JNIEnv *env, const char *name, jint first, jint second, jstring extra) {
    Line line;
    start(&line, name);
    addInt(&line, first);
    addInt(&line, second);
    addString(env, &line, extra);
    logLine(env, &line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Utils_onLoginSuccessNotify(
        JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, jstring d, jstring e, jstring f,
        jstring g, jstring h, jstring i) {
    jstring values[] = {a, b, c, d, e, f, g, h, i};
    logStrings(env, "onLoginSuccessNotify", 9, values);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Utils_onLoginFailedNotify(
        JNIEnv *env, jclass cls, jstring a, jstring b, jstring c) {
    jstring values[] = {a, b, c};
    logStrings(env, "onLoginFailedNotify", 3, values);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Utils_onLogoutSuccessNotify(JNIEnv *env, jclass cls, jstring a) {
    logStrings(env, "onLogoutSuccessNotify", 1, &a);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Utils_onLogoutFailedNotify(JNIEnv *env, jclass cls, jstring a) {
    logStrings(env, "onLogoutFailedNotify", 1, &a);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Utils_onPaySuccessNotify(JNIEnv *env, jclass cls, jstring a) {
    logStrings(env, "onPaySuccessNotify", 1, &a);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Utils_onPayFailedNotify(
        JNIEnv *env, jclass cls, jstring a, jstring b, jstring c) {
    jstring values[] = {a, b, c};
    logStrings(env, "onPayFailedNotify", 3, values);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Utils_onActiveConfiguration(JNIEnv *env, jclass cls, jstring a) {
    logStrings(env, "onActiveConfiguration", 1, &a);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Utils_callLua(
        JNIEnv *env, jclass cls, jint luaId, jstring type, jint value, jstring orderId, jstring productId,
        jstring errMsg) {
    Line line;
    start(&line, "callLua");
    addInt(&line, luaId);
    addString(env, &line, type);
    addInt(&line, value);
    addString(env, &line, orderId);
    addString(env, &line, productId);
    addString(env, &line, errMsg);
    logLine(env, &line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_MyCustomMsgReceiver_onCustomMsgArrivedNotify(
        JNIEnv *env, jclass cls, jint msgId, jstring extra) {
    Line line;
    start(&line, "onCustomMsgArrivedNotify");
    addInt(&line, msgId);
    addString(env, &line, extra);
    logLine(env, &line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_MyNotificationMonitorReceiver_onNotificationMsgReceivedNotify(
        JNIEnv *env, jclass cls, jint notificationId, jint msgId, jstring extra) {
    logNotification(env, "onNotificationMsgReceivedNotify", notificationId, msgId, extra);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_MyNotificationMonitorReceiver_onNotificationMsgClickedNotify(
        JNIEnv *env, jclass cls, jint notificationId, jint msgId, jstring extra) {
    logNotification(env, "onNotificationMsgClickedNotify", notificationId, msgId, extra);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_MyNotificationMonitorReceiver_onNotificationMsgRemovedNotify(
        JNIEnv *env, jclass cls, jint notificationId, jint msgId, jstring extra) {
    logNotification(env, "onNotificationMsgRemovedNotify", notificationId, msgId, extra);
}
