package util;

import kotlin.ResultKt;

/**
 * Lets Java code build and check Kotlin Result values, which it sees as plain objects.
 */
public final class ResultUtils {
    public static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
