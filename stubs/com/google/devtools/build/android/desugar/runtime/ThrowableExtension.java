// Stand-in for the desugar runtime (com.google.devtools.build.android.desugar.runtime), which the
// Android build tools add to desugared code and which is not published as a library.
package com.google.devtools.build.android.desugar.runtime;

/**
 * Throwable methods for code built for old Android versions.
 */
public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
