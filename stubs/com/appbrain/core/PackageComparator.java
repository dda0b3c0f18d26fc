// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.core;

import android.content.pm.PackageInfo;

import java.util.Comparator;

/**
 * Orders packages from the most recently installed to the oldest, so that a vector cut to its
 * first entries keeps the newest.
 */
final class PackageComparator implements Comparator<PackageInfo> {
    final PackageVector owner;

    PackageComparator(PackageVector packageVector) {
        owner = packageVector;
    }

    @Override
    public int compare(PackageInfo a, PackageInfo b) {
        return Long.compare(InstalledPackagesTracker.installTimes.getInstallTime(b),
                InstalledPackagesTracker.installTimes.getInstallTime(a));
    }
}
