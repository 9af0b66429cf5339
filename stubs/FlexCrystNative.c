/*
 * Stand-in for the native engine (lib/FlexCrystNative-2.00.so), which cannot be had.
 *
 * It defines only the native methods the Java code calls. The engine routines (subroutine*)
 * compute nothing: they say through the caller's javaprint, where the class has one, that the
 * engine is a stand-in, and return. getUID gives one fixed identifier in the form of the code's
 * arm(): a leading symbol and five dash-separated groups of five, from the 32 symbols
 * ABCDEFGHJLMNPQRSTUVWXYZ123456789. The getters give what the setters stored, else 0.
 *
 * Built by the Maven build (pom.xml) with gcc against the JDK's JNI headers.
 */
#include <jni.h>

#define UID "AABCDE-FGHJL-MNPQR-STUVW-XYZ12"
#define STAND_IN "The native engine is only a stand-in here: nothing was computed."

static void standIn(JNIEnv *env, jobject caller)
{
    jclass cls = (*env)->GetObjectClass(env, caller);
    jmethodID javaprint = (*env)->GetMethodID(env, cls, "javaprint", "(Ljava/lang/String;)V");
    if (javaprint != NULL)
        (*env)->CallVoidMethod(env, caller, javaprint, (*env)->NewStringUTF(env, STAND_IN));
}

/* CompareJava */

JNIEXPORT jstring JNICALL Java_CompareJava_getUID(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, UID);
}

JNIEXPORT void JNICALL Java_CompareJava_subroutineCompare(JNIEnv *env, jobject obj,
        jstring crystalCssr, jint l1, jstring diagramsText, jint l2, jstring similarityIndices, jint l3,
        jint n1, jint n2, jint i, jint j, jint k, jint l)
{
    standIn(env, obj);
}

/* OptimizePotentialsJava */

JNIEXPORT jstring JNICALL Java_OptimizePotentialsJava_getUID(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, UID);
}

JNIEXPORT void JNICALL Java_OptimizePotentialsJava_subroutineOptimizePotential(JNIEnv *env, jobject obj,
        jstring crystalDescription, jint crystalDescriptionLength,
        jstring selectedTypes, jint selectedTypesLength,
        jstring analyticalOut, jint analyticalOutLength,
        jstring analyticalIn, jint analyticalInLength,
        jstring temporaryDir, jint temporaryDirLength,
        jfloat maxTime, jint nSpacegroups, jint flag,
        jstring errornousCrystals, jint errornousCrystalsLength, jint desiredPotentialType)
{
    standIn(env, obj);
}

JNIEXPORT jfloat JNICALL Java_OptimizePotentialsJava_getPotential(JNIEnv *env, jobject obj,
        jint potentialIndex, jint coefficientIndex)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_OptimizePotentialsJava_getNPot(JNIEnv *env, jobject obj)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_OptimizePotentialsJava_getIteration(JNIEnv *env, jobject obj)
{
    return 0;
}

JNIEXPORT jfloat JNICALL Java_OptimizePotentialsJava_getError1(JNIEnv *env, jobject obj)
{
    return 0;
}

JNIEXPORT jfloat JNICALL Java_OptimizePotentialsJava_getError2(JNIEnv *env, jobject obj)
{
    return 0;
}

JNIEXPORT jfloat JNICALL Java_OptimizePotentialsJava_getError3(JNIEnv *env, jobject obj)
{
    return 0;
}

/* Powder: the engine's parameters, set and read by PowderParameters */

static jint minstruc, maxstruc;
static jfloat fmaxnoise;

JNIEXPORT void JNICALL Java_Powder_setMinstruc(JNIEnv *env, jobject obj, jint v) { minstruc = v; }
JNIEXPORT void JNICALL Java_Powder_setMaxstruc(JNIEnv *env, jobject obj, jint v) { maxstruc = v; }
JNIEXPORT void JNICALL Java_Powder_setFmaxnoise(JNIEnv *env, jobject obj, jfloat v) { fmaxnoise = v; }
JNIEXPORT jint JNICALL Java_Powder_getMinstruc(JNIEnv *env, jobject obj) { return minstruc; }
JNIEXPORT jint JNICALL Java_Powder_getMaxstruc(JNIEnv *env, jobject obj) { return maxstruc; }
JNIEXPORT jfloat JNICALL Java_Powder_getFmaxnoise(JNIEnv *env, jobject obj) { return fmaxnoise; }

/* PowderFitJava (has no javaprint) */

JNIEXPORT jstring JNICALL Java_PowderFitJava_getUID(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, UID);
}

JNIEXPORT void JNICALL Java_PowderFitJava_subroutinePowderFit(JNIEnv *env, jobject obj,
        jstring powderUxd, jint powderUxdLength, jint order, jint numberOfReflexes,
        jstring powderDiagram, jint powderDiagramLength,
        jstring cleanedPowderDiagram, jint cleanedPowderDiagramLength,
        jint actSum, jint macSum, jint uidSum, jint checksum)
{
}

/* PowderJava */

JNIEXPORT jstring JNICALL Java_PowderJava_getUID(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, UID);
}

JNIEXPORT void JNICALL Java_PowderJava_subroutinePowder(JNIEnv *env, jobject obj,
        jstring powderUxd, jint powderUxdLength, jstring crystalCssr, jint crystalCssrLength,
        jstring moleculeCssr, jint moleculeCssrLength, jstring potentialsDat, jint potentialsDatLength,
        jstring bestStructureCssr, jint bestStructureCssrLength, jstring comparison, jint comparisonLength,
        jint act, jint macSum, jint uid, jint check)
{
    standIn(env, obj);
}

/* Prediction (has no javaprint) */

JNIEXPORT void JNICALL Java_Prediction_setGoon(JNIEnv *env, jobject obj, jint goon)
{
}

JNIEXPORT void JNICALL Java_Prediction_enableSpacegroup(JNIEnv *env, jobject obj, jint spacegroup)
{
}

JNIEXPORT void JNICALL Java_Prediction_subroutineCompare(JNIEnv *env, jobject obj,
        jstring fileName, jint fileNameLength,
        jstring diagramsFileName, jint diagramsFileNameLength,
        jstring similarityFileName, jint similarityFileNameLength,
        jint nsim1, jint nsim2, jint beg1, jint end1, jint beg2, jint end2)
{
}

/* PredictionJava */

JNIEXPORT jstring JNICALL Java_PredictionJava_getUID(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, UID);
}

JNIEXPORT void JNICALL Java_PredictionJava_subroutinePrediction(JNIEnv *env, jobject obj,
        jint max_time, jint rounds,
        jstring moleculeCssr, jint moleculeCssrLength,
        jstring crystalCssr, jint crystalCssrLength,
        jstring potentialsDat, jint potentialsDatLength,
        jint act, jint macSum, jint uid, jint check, jint coverage)
{
    standIn(env, obj);
}

/* ScoreJava */

JNIEXPORT jstring JNICALL Java_ScoreJava_getUID(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, UID);
}

JNIEXPORT void JNICALL Java_ScoreJava_subroutineScore(JNIEnv *env, jobject obj,
        jstring molecule, jint moleculeLength,
        jstring potentials, jint potentialsLength,
        jstring result, jint resultLength,
        jstring contacts, jint contactsLength,
        jint minimize, jint sumAct, jint sumMac, jint sumUid, jint sumXor)
{
    standIn(env, obj);
}
