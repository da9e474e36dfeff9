/*
 * Static helpers for Android code: resolving a Koin scope for a component, bridging coroutine
 * results and delays, blending colors, storing and reading Bundle binders with a reflective path
 * below API 18, resolving theme attributes, clamping ints, URL-encoding, and ASCII-only case
 * conversion and comparison. The methods share no state except the two cached reflective Method
 * fields, which putBinder and getBinder fill lazily on first use on old platforms. unwrapResult
 * and transformResult are inverse mappings between a failure result and CompletedExceptionally,
 * and delay relies on TransportUtils.intercepted to find the dispatcher that performs the wait.
 */
package util;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CompletedWithCancellation;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.Delay;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import com.google.android.material.resources.MaterialAttributes;
import org.koin.android.scope.AndroidScopeComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.context.GlobalContext;
import org.koin.core.scope.Scope;

public class AndroidUtils {

    /**
     * Cached reflective handles used only below API 18; each stays null until its first successful
     * lookup, so a failed lookup is tried again on the next call.
     */
    public static Method getIBinderMethod;
    public static Method putIBinderMethod;

    /**
     * Checks run in order: a component carrying its own scope wins, otherwise the root scope of
     * the component's own Koin instance is used, otherwise that of the globally started one; if
     * none has been started an IllegalStateException is thrown.
     */
    public static final Scope getKoinScope(ComponentCallbacks callbacks) {
        Intrinsics.checkNotNullParameter(callbacks, "<this>");
        Scope scope;
        if (callbacks instanceof AndroidScopeComponent) {
            scope = ((AndroidScopeComponent) callbacks).getScope();
        } else if (callbacks instanceof KoinScopeComponent) {
            scope = ((KoinScopeComponent) callbacks).getScope();
        } else {
            Intrinsics.checkNotNullParameter(callbacks, "<this>");
            Koin application;
            if (callbacks instanceof KoinComponent) {
                application = ((KoinComponent) callbacks).getKoin();
            } else {
                application = GlobalContext.INSTANCE.getOrNull();
                if (application == null) {
                    throw new IllegalStateException("KoinApplication has not been started".toString());
                }
            }
            scope = application.getScopeRegistry().getRootScope();
        }

        return scope;
    }

    /**
     * Turns an exceptional state into a failure result; any other value is returned as it is.
     */
    public static final <T> Object unwrapResult(Object result, Continuation<? super T> continuation) {
        // Inverse of transformResult: a CompletedExceptionally becomes a failure built from its
        // cause, so callers receive the same failure a resumed continuation would deliver.
        return result instanceof CompletedExceptionally ? ResultUtils.createFailure(((CompletedExceptionally) result).cause) : result;
    }

    /**
     * Suspends for timeMillis without blocking a thread; a zero or negative delay returns Unit at
     * once and never suspends.
     */
    public static final Object delay(long timeMillis, Continuation<? super Unit> completion) {
        if (timeMillis <= 0L) {
            return Unit.INSTANCE;
        }
        // The wait resumes the intercepted continuation, so the caller continues on its own
        // dispatcher; initCancellability links the wait to the caller's job so a cancellation can
        // end it early.
        CancellableContinuationImpl cancellable = new CancellableContinuationImpl<>(TransportUtils.intercepted(completion), 1);
        cancellable.initCancellability();
        // Long.MAX_VALUE means waiting forever, so nothing is scheduled.
        if (timeMillis < Long.MAX_VALUE) {
            CoroutineContext context = cancellable.getContext();
            // A dispatcher that implements Delay schedules the resume itself; otherwise the
            // library's default delay is used.
            CoroutineContext.Element element = context.get(ContinuationInterceptor.Key);
            Delay contextDelay;
            if (element instanceof Delay) {
                contextDelay = (Delay) element;
            } else {
                contextDelay = null;
            }
            (contextDelay == null ? DefaultExecutorKt.getDefaultDelay() : contextDelay).scheduleResumeAfterDelay(timeMillis, cancellable);
        }
        // COROUTINE_SUSPENDED tells the caller to suspend until the scheduled resume; any other
        // result means the continuation already completed, so Unit is returned directly. With
        // Long.MAX_VALUE nothing was scheduled, so only cancellation resumes it.
        Object result = cancellable.getResult();
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    /** Returns the color with alpha value from the alpha transformation of two colors. */
    public static int blendAlpha(int foreground, int background, float alphaTransform) {
        // The background's alpha is scaled and rounded, then that faded background is composited
        // over the foreground, the first argument being the top layer. Example: an opaque
        // background with alphaTransform 0.5 gets alpha round(127.5) = 128. setAlphaComponent
        // rejects alphas outside 0 to 255, so a transform outside 0 to 1 can throw
        // IllegalArgumentException.
        return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(background, Math.round(Color.alpha(background) * alphaTransform)),
                foreground);
    }

    /**
     * Puts a binder into the Bundle, supports pre sdk18.
     */
    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        // From API 18 the public Bundle method is used; below it a hidden putIBinder method is
        // reached by reflection, looked up once and cached.
        if (Util.SDK_INT >= 18) {
            bundle.putBinder(key, binder);
        } else {
            if (putIBinderMethod == null) {
                try {
                    putIBinderMethod =
                            Bundle.class.getMethod("putIBinder", String.class, IBinder.class);
                    putIBinderMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    // Without the method the binder is not stored and the caller gets no signal
                    // beyond the log entry.
                    Log.e("BundleUtil", "Failed to retrieve putIBinder method", e);
                    return;
                }
            }
            try {
                putIBinderMethod.invoke(bundle, key, binder);
            } catch (InvocationTargetException
                    | IllegalAccessException
                    | IllegalArgumentException e) {
                Log.e("BundleUtil", "Failed to invoke putIBinder via reflection", e);
            }
        }
    }

    /**
     * Fetches an element from the Bundle, supports pre sdk18.
     */
    public static IBinder getBinder(Bundle bundle, String key) {
        // Same split as putBinder; null is returned when the key is absent on newer platforms or
        // when any reflective step fails.
        if (Util.SDK_INT >= 18) {
            return bundle.getBinder(key);
        } else {
            if (getIBinderMethod == null) {
                try {
                    getIBinderMethod = Bundle.class.getMethod("getIBinder", String.class);
                    getIBinderMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    Log.e("BundleUtil", "Failed to retrieve getIBinder method", e);
                    return null;
                }
            }
            try {
                return (IBinder) getIBinderMethod.invoke(bundle, key);
            } catch (InvocationTargetException
                    | IllegalAccessException
                    | IllegalArgumentException e) {
                Log.e("BundleUtil", "Failed to invoke getIBinder via reflection", e);
            }
        }
        return null;
    }

    /**
     * Given a context and attribute, resolve an int that's contained in the attribute of an attribute
     * set
     *
     * @param context Context to use for resources
     * @param attr attribute to resolve
     * @param defValue default value in case we couldn't resolve the attribute
     * @return The attribute, or the default value if it couldn't be resolved
     */
    public static int resolveAttrData(Context context, int attr, int defValue) {
        // MaterialAttributes.resolve returns null when the theme lacks the attribute, in which
        // case defValue is used; otherwise the raw int stored in the TypedValue is returned.
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        return typedValue != null ? typedValue.data : defValue;
    }

    /**
     * Returns the theme attribute int for a view
     */
    public static int getViewThemeAttr(View view, int themeAttrId) {
        // Unlike resolveAttrData there is no fallback: a missing attribute throws, and the view's
        // class name is passed so the error message identifies the caller.
        return MaterialAttributes.resolveOrThrow(
                view.getContext(), themeAttrId, view.getClass().getCanonicalName());
    }

    /**
     * Clamp the value between min and max.
     *
     * @param value the value to be clamped.
     * @param min the lower bound.
     * @param max the upping bound.
     * @return the clamped value.
     */
    public static int clamp(int value, int min, int max) {
        // min is tested before max, so when min exceeds max the result depends on which test fires
        // first; e.g. clamp(5, 10, 3) returns 10 and clamp(20, 10, 3) returns 3.
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /** Encode a String for use in a URL. */
    public static String encodeUrlComponent(String text) {
        // Example: "a b+!" encodes to "a+b%2B%21" and ends as "a%20b%2B!"; a literal plus is
        // already %2B before the replacement, so only former spaces turn into %20.
        String encoded;
        try {
            // UTF-8 support is guaranteed on every Java platform, so the exception branch is not
            // expected to run.
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }

        // URLEncoder encodes spaces as +, which is changed to %20.
        encoded = encoded.replace("+", "%20");

        // Leave !'()~ unescaped.
        encoded = encoded.replace("%21", "!");
        encoded = encoded.replace("%27", "'");
        encoded = encoded.replace("%28", "(");
        encoded = encoded.replace("%29", ")");
        encoded = encoded.replace("%7E", "~");

        return encoded;
    }

    /**
     * Compares two sequences ignoring case for ASCII letters only; either argument may be in any
     * case, and the same instance passed twice returns true at once.
     */
    public static boolean equalsIgnoreCaseAscii(CharSequence lowerString, CharSequence stringBuilder) {
        int length = lowerString.length();
        if (lowerString == stringBuilder) {
            return true;
        }

        // Characters are compared position by position, so sequences of different lengths can
        // never match.
        if (length != stringBuilder.length()) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            char ch1 = lowerString.charAt(i);
            char ch2 = stringBuilder.charAt(i);
            if (ch1 != ch2) {
                // Setting bit 0x20 maps ASCII A-Z onto a-z, but it also merges some pairs of
                // non-letters, so a second check follows.
                char lower1 = (char) (ch1 | 0x20);
                char lower2 = (char) (ch2 | 0x20);
                if (lower1 != lower2) {
                    return false;
                }

                // Subtracting 'a' leaves 0 to 25 only for letters; other characters wrap round as
                // char to 26 or more. Example: '@' and '`' both fold to '`', which minus 'a'
                // becomes 65535, so they compare unequal.
                lower1 = (char) (lower1 - 'a');
                lower2 = (char) (lower2 - 'a');
                if (lower1 >= 26 || lower1 != lower2) {
                    return false;
                }
            }
        }

        return true;
    }

    public static String toLowerCaseAscii(String string) {
        // Scans for the first A-Z character; if there is none the input instance itself is
        // returned with no copy made.
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);
            boolean isUpperCase = c >= 'A' && c <= 'Z';
            if (isUpperCase) {
                // Flipping starts at the first uppercase index, since earlier characters are
                // already known not to be A-Z; XOR with 0x20 turns 'A' (0x41) into 'a' (0x61).
                // Non-ASCII characters are left alone, so "Äb" comes back unchanged.
                char[] chars = string.toCharArray();
                for (; i < length; i++) {
                    c = chars[i];
                    isUpperCase = c >= 'A' && c <= 'Z';
                    if (isUpperCase) {
                        chars[i] ^= 0x20;
                    }
                }
                return String.valueOf(chars);
            }
        }
        return string;
    }

    public static String toUpperCaseAscii(String string) {
        // Mirror of toLowerCaseAscii: the same instance comes back when no a-z character exists,
        // otherwise a copy with each a-z flipped by XOR 0x20, e.g. "aB1" becomes "AB1".
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);
            boolean isLowerCase = c >= 'a' && c <= 'z';
            if (isLowerCase) {
                char[] chars = string.toCharArray();
                for (; i < length; i++) {
                    c = chars[i];
                    isLowerCase = c >= 'a' && c <= 'z';
                    if (isLowerCase) {
                        chars[i] ^= 0x20;
                    }
                }
                return String.valueOf(chars);
            }
        }
        return string;
    }

    /**
     * Finds the toolbar child TextView whose text equals the given text.
     */
    public static TextView findToolbarTextView(Toolbar toolbar, CharSequence charSequence) {
        // Returns the first TextView in child order whose text matches by content, or null when no
        // child matches.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (TextUtils.equals(textView.getText(), charSequence)) {
                    return textView;
                }
            }
        }
        return null;
    }

    public static final <T> Object transformResult(Object value, Function1<? super Throwable, Unit> function1) {
        // A Result.Failure is the boxed failure form of a Kotlin Result; its exception becomes a
        // CompletedExceptionally. A success value gets the cancellation handler attached through
        // CompletedWithCancellation when one is given, or is returned unchanged when function1 is
        // null.
        Throwable failure = value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
        if (failure == null) {
            if (function1 != null) {
                value = new CompletedWithCancellation(value, function1);
            }
        } else {
            // The false argument marks the failure as not yet handled.
            value = new CompletedExceptionally(failure, false);
        }

        return value;
    }
}
