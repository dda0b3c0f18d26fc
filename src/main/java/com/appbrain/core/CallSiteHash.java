/*
 * Identifies the code that called into this package by hashing stack frames. current() walks a
 * fresh stack trace and keeps only frames whose class is in a different package than AppBrainCore.
 * It hashes the nearest such frame and, separately, all kept frames joined together. addTo and
 * fromIntent carry this pair of hashes through Intent extras.
 */
package com.appbrain.core;

import android.content.Intent;

// Pair of hashes describing the call site outside this package: the first
// foreign stack frame and the whole foreign part of the stack. It can be
// carried in an Intent.
final class CallSiteHash {
    public final int hashLast;
    public final int hash;

    private CallSiteHash(int hashLast, int hash) {
        this.hashLast = hashLast;
        this.hash = hash;
    }

    public static CallSiteHash current() {
        StackTraceElement[] trace = new Exception().getStackTrace();
        StringBuffer fullStack = new StringBuffer();
        String prefix = "";
        String myPackage = packageOf(AppBrainCore.class.getName());
        for (StackTraceElement curElem : trace) {
            // The trace starts at current() itself, so the first foreign frame stored in prefix is
            // the nearest outside caller. Nested classes still match their package, because
            // packageOf cuts only at the last dot.
            if (!packageOf(curElem.getClassName()).equals(myPackage)) {
                fullStack.append(curElem.toString());
                if (prefix.length() == 0) {
                    prefix = curElem.toString();
                }
            }
        }

        int hashLast = prefix.hashCode();
        int hash = fullStack.toString().hashCode();
        return new CallSiteHash(hashLast, hash);
    }

    public static CallSiteHash fromIntent(Intent intent) {
        // A null Intent, or a missing extra, gives -1 for that hash.
        if (intent == null) {
            return new CallSiteHash(-1, -1);
        }
        return new CallSiteHash(intent.getIntExtra("hash_last", -1),
                intent.getIntExtra("hash", -1));
    }

    private static String packageOf(String className) {
        int i = className.lastIndexOf('.');
        // A name without a dot counts as its own package: "Foo" gives "Foo", and "a.b.C" gives
        // "a.b".
        return i == -1 ? className : className.substring(0, i);
    }

    public final void addTo(Intent intent) {
        // These keys must match the ones fromIntent reads.
        intent.putExtra("hash_last", hashLast);
        intent.putExtra("hash", hash);
    }

}
