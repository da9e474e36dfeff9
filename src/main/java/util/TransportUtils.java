/*
 * Assorted static helpers: trace sections and prefixed log output, extraction of a program clock
 * reference from an MPEG transport stream packet, conversion of several credential types into one
 * zzxv value, and low-level coroutine start-up. The coroutine methods form a chain: startCoroutine
 * builds an unstarted continuation with createCoroutineUnintercepted, wraps it with intercepted so
 * it runs on the completion's dispatcher, then resumes it with Unit to run the block. The log
 * helpers route every tag through tagFor, and beginTrace and endTrace must be called in matching
 * pairs.
 */
package util;

import android.os.Trace;
import android.util.Log;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzxv;

import m6.a0_2;
import m6.c0_2;
import m6.o0_2;
import m6.s_2;
import m6.t_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public class TransportUtils {

    /**
     * Trace is only available from API 18, so both trace calls do nothing below it; each
     * beginTrace needs a matching endTrace on the same thread, as Trace closes the most recently
     * opened section.
     */
    public static void beginTrace(String sectionName) {
        if (Util.SDK_INT >= 18) {
            Trace.beginSection(sectionName);
        }
    }

    public static void endTrace() {
        if (Util.SDK_INT >= 18) {
            Trace.endSection();
        }
    }

    /**
     * Reads a PCR value from a packet in TS packet format. The first sync byte is assumed to be found
     * at {@code position} in {@code buffer}.
     *
     * @param buffer The TS packet data to read. The data starts at {@code position}.
     * @param position The position in the buffer of the packet.
     * @param pcrPid The PID of the PCR data.
     * @return The PCR value, or -9223372036854775807 if there is none.
     */
    public static long readPcrTimestamp(ParsableByteArray buffer, int position, int pcrPid) {
        // The buffer's read position is changed as a side effect, whether or not a value is found.
        buffer.setPosition(position);
        // Four header bytes plus the adaptation field length byte must be present;
        // -9223372036854775807 is the no-value result used by every early exit.
        if (buffer.bytesLeft() < 5) {
            return -9223372036854775807L;
        }
        int headerContents = buffer.readInt();
        // Bit 0x800000 of the big-endian header is the transport error indicator, so a packet
        // flagged as damaged yields no PCR.
        if ((headerContents & 0x800000) != 0) {
            return -9223372036854775807L;
        }
        // The PID spans 13 bits below that flag. Example: header bytes 47 01 00 30 give
        // (0x47010030 & 0x1FFF00) >> 8 = 0x100 = 256, and 0x30 has bit 0x20 set, so an adaptation
        // field is present.
        int pid = (headerContents & 0x001FFF00) >> 8;

        if (pid != pcrPid) {
            return -9223372036854775807L;
        }
        int adaptationFieldExists = (headerContents & 0x00000020) >> 5;

        if (adaptationFieldExists != 0x01) {
            return -9223372036854775807L;
        }
        // An adaptation field shorter than 7 bytes cannot hold the flags byte and the six PCR
        // bytes, and the buffer must also still hold those 7 bytes.
        int adaptationFieldLength = buffer.readUnsignedByte();
        if (adaptationFieldLength < 7 || buffer.bytesLeft() < 7) {
            return -9223372036854775807L;
        }
        int flags = buffer.readUnsignedByte();
        // Bit 0x10 of the adaptation flags marks a PCR as present.
        boolean pcrFlagSet = (flags & 0x10) == 0x10;
        if (!pcrFlagSet) {
            return -9223372036854775807L;
        }

        byte[] pcrBytes = new byte[6];
        // The six PCR bytes are copied straight from the backing array at the current position and
        // the position advances past all six, though only the base is returned. Example: bytes 00
        // 00 00 01 80 give (1 << 1) | (0x80 >> 7) = 3.
        System.arraycopy(buffer.data, buffer.position, pcrBytes, 0, 6);
        buffer.position += 6;
        // 33-bit PCR base taken from the first five bytes.
        return (pcrBytes[0] & 0xFFL) << 25
                | (pcrBytes[1] & 0xFFL) << 17
                | (pcrBytes[2] & 0xFFL) << 9
                | (pcrBytes[3] & 0xFFL) << 1
                | (pcrBytes[4] & 0xFFL) >> 7;
    }

    /**
     * Logs debug statement.
     *
     * @param tag to apply.
     * @param message to log with the given tag.
     * @param extra to substitute in the given {@code message}.
     */
    public static void logDebug(String tag, String message, Object extra) {
        // String.format fills message with extra, so a message without format specifiers logs
        // unchanged, while a malformed one throws an IllegalFormatException.
        Log.d(tagFor(tag), String.format(message, extra));
    }

    /**
     * Logs debug statement.
     *
     * @param tag to apply.
     * @param message to log with the given tag.
     * @param extra to substitute in the given {@code message}.
     */
    public static void logDebugArgs(String tag, String message, Object... extra) {
        Log.d(tagFor(tag), String.format(message, extra));
    }

    /**
     * Logs info statement.
     *
     * @param tag to apply.
     * @param message to log with the given tag.
     */
    public static void logInfo(String tag, String message) {
        Log.i(tagFor(tag), message);
    }

    /**
     * Logs error statement.
     *
     * @param tag to apply.
     * @param message to log with the given tag.
     * @param ex to log with the statement.
     */
    public static void logError(String tag, String message, Throwable ex) {
        Log.e(tagFor(tag), message, ex);
    }

    public static String tagFor(String tag) {
        // Each log helper passes its tag through here, e.g. "Uploader" becomes
        // "TransportRuntime.Uploader".
        return TwoPartConcat.concat("TransportRuntime.", tag);
    }

    /**
     * Tests the credential's runtime class against each supported type in order, so the first
     * assignable branch wins; each new zzxv gets a provider id third (a string literal, or field a
     * for o0_2) and tenantId seventh, with the other slots filled from that type's fields or null.
     */
    public static zzxv toFirebaseCredential(m6.d_2 credential, String tenantId) {
        // A null credential fails here with a NullPointerException before getClass is reached.
        Preconditions.checkNotNull(credential);
        if (t_2.class.isAssignableFrom(credential.getClass())) {
            t_2 googleAuthCredential = (t_2) credential;
            Preconditions.checkNotNull(googleAuthCredential);
            return new zzxv(
                    googleAuthCredential.a,
                    googleAuthCredential.b,
                    "google.com",
                    null,
                    null,
                    null,
                    tenantId,
                    null,
                    null);
        } else if (m6.f_2.class.isAssignableFrom(credential.getClass())) {
            m6.f_2 facebookAuthCredential = (m6.f_2) credential;
            Preconditions.checkNotNull(facebookAuthCredential);
            return new zzxv(
                    null,
                    facebookAuthCredential.a,
                    "facebook.com",
                    null,
                    null,
                    null,
                    tenantId,
                    null,
                    null);
        } else if (c0_2.class.isAssignableFrom(credential.getClass())) {
            c0_2 twitterAuthCredential = (c0_2) credential;
            Preconditions.checkNotNull(twitterAuthCredential);
            return new zzxv(
                    null,
                    twitterAuthCredential.a,
                    "twitter.com",
                    null,
                    twitterAuthCredential.b,
                    null,
                    tenantId,
                    null,
                    null);
        } else if (s_2.class.isAssignableFrom(credential.getClass())) {
            s_2 githubAuthCredential = (s_2) credential;
            Preconditions.checkNotNull(githubAuthCredential);
            return new zzxv(
                    null,
                    githubAuthCredential.a,
                    "github.com",
                    null,
                    null,
                    null,
                    tenantId,
                    null,
                    null);
        } else if (a0_2.class.isAssignableFrom(credential.getClass())) {
            a0_2 playGamesAuthCredential = (a0_2) credential;
            Preconditions.checkNotNull(playGamesAuthCredential);
            return new zzxv(
                    null,
                    null,
                    "playgames.google.com",
                    null,
                    null,
                    playGamesAuthCredential.a,
                    tenantId,
                    null,
                    null);
        } else if (o0_2.class.isAssignableFrom(credential.getClass())) {
            o0_2 oAuthCredential = (o0_2) credential;
            Preconditions.checkNotNull(oAuthCredential);
            // A prebuilt zzxv held in field d is returned as is, so tenantId is not applied on
            // this path.
            zzxv zzxv = oAuthCredential.d;
            if (zzxv != null) {
                return zzxv;
            }
            return new zzxv(
                    oAuthCredential.b,
                    oAuthCredential.c,
                    oAuthCredential.a,
                    null,
                    oAuthCredential.f,
                    null,
                    tenantId,
                    oAuthCredential.e,
                    oAuthCredential.g);
        } else {
            // Any credential class not matched above is rejected rather than mapped.
            throw new IllegalArgumentException("Unsupported credential type.");
        }
    }

    /**
     * Builds a continuation that runs block with receiver when first resumed but does not start
     * it; completion receives the block's final result. A block that is already a compiled suspend
     * lambda creates its own continuation, and any other function is wrapped in a two-step state
     * machine.
     */
    public static final <R, T> Continuation<Unit> createCoroutineUnintercepted(
            Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver,
            Continuation<? super T> completion) {
        Continuation continuation;
        if (block instanceof BaseContinuationImpl) {
            continuation = ((BaseContinuationImpl) block).create(receiver, completion);
        } else {
            CoroutineContext context = completion.getContext();
            // An empty context selects RestrictedContinuationImpl, which requires one; any other
            // context uses ContinuationImpl so the context, and with it the dispatcher, is carried
            // along.
            continuation = context == EmptyCoroutineContext.INSTANCE ? new RestrictedContinuationImpl((Continuation) completion) {
                public int label;

                @Override
                public Object invokeSuspend(Object result) {
                    // Label 0 runs the block; if the block suspends, the later resume arrives with
                    // label 1 and its result is passed on as the final value, and a third resume
                    // throws. throwOnFailure makes a failed resume rethrow instead of running or
                    // completing normally.
                    int currentLabel = label;
                    if (currentLabel != 0) {
                        if (currentLabel != 1) {
                            throw new IllegalStateException("This coroutine had already completed".toString());
                        }
                        label = 2;
                        ResultUtils.throwOnFailure(result);
                    } else {
                        label = 1;
                        ResultUtils.throwOnFailure(result);
                        Function2 function = block;
                        // Verifies that block takes two arguments before the cast, throwing a
                        // ClassCastException otherwise.
                        TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, 2);
                        result = ((Function2) function).invoke(receiver, this);
                    }
                    return result;
                }
            } : new ContinuationImpl((Continuation) completion, context) {
                // Same state machine as above, differing only in the base class and the context it
                // carries.
                public int label;

                @Override
                public Object invokeSuspend(Object result) {
                    int currentLabel = label;
                    if (currentLabel != 0) {
                        if (currentLabel != 1) {
                            throw new IllegalStateException("This coroutine had already completed".toString());
                        }
                        label = 2;
                        ResultUtils.throwOnFailure(result);
                    } else {
                        label = 1;
                        ResultUtils.throwOnFailure(result);
                        Function2 function = block;
                        TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, 2);
                        result = ((Function2) function).invoke(receiver, this);
                    }
                    return result;
                }
            };
        }

        return continuation;
    }

    // The handler and flags parameters are not used.
    public static void startCoroutine(Function2 block, Object receiver, Continuation completion, Function1 handler, int flags) {
        // Interception wraps the new continuation with the completion's dispatcher, and resuming
        // with Unit starts the block there; if start-up throws, completion is resumed with the
        // failure and the exception is still rethrown to the caller.
        try {
            DispatchedContinuationKt.resumeCancellableWith(intercepted(createCoroutineUnintercepted(block, receiver, completion)), Unit.INSTANCE, null);
        } catch (Throwable e) {
            completion.resumeWith(ResultUtils.createFailure(e));
            throw e;
        }
    }

    /**
     * Only ContinuationImpl can look up an interceptor; any other continuation, including
     * RestrictedContinuationImpl, is returned unchanged and so runs directly in whatever thread
     * resumes it.
     */
    public static final <T> Continuation<T> intercepted(Continuation<? super T> receiver) {
        ContinuationImpl continuationImpl;
        if (receiver instanceof ContinuationImpl) {
            continuationImpl = (ContinuationImpl) receiver;
        } else {
            continuationImpl = null;
        }

        return continuationImpl != null ? (Continuation<T>) continuationImpl.intercepted() : (Continuation<T>) receiver;
    }

}
