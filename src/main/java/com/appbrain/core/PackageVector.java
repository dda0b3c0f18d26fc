/*
 * Holds rules read from a gzip-compressed, protobuf-coded data file and turns installed packages
 * into a compact encoded vector. read() parses weight tables with their base values, a limit on
 * package count or install age, and an optional installer filter. addIfEligible filters packages
 * one at a time into the list. encode() trims the list to maxPackages and writes the version
 * followed by the vector from computeVector. clear() empties the list so the same instance can be
 * refilled.
 */
package com.appbrain.core;

import android.content.pm.PackageInfo;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public final class PackageVector {
    private int version;
    /**
     * A package must have an install time strictly greater than this value; 0 keeps any package
     * whose time is above zero.
     */
    private long minInstallTime;
    /**
     * null means any installer is accepted, including an unknown (null) one.
     */
    private Set installers;
    /**
     * Integer.MAX_VALUE means there is no count limit.
     */
    private int maxPackages;
    /**
     * baseValues[i] is the start value of vector entry i, and tables[i] maps package hashes to the
     * amounts added to it. Both arrays have one element per table.
     */
    private int baseValues[];
    private Map[] tables;
    private List packages; // List<PackageInfo>

    private PackageVector() {
        this.installers = null;
        this.maxPackages = Integer.MAX_VALUE;
        this.packages = new ArrayList();
        this.minInstallTime = 0;
    }

    public static PackageVector read(InputStream input) throws IOException {
        PackageVector result = new PackageVector();
        GZIPInputStream gzip = new GZIPInputStream(input);
        CodedInputStream data = CodedInputStream.newInstance(gzip);
        result.version = data.readInt32();
        int nTables = data.readInt32();
        if (nTables < 0) {
            throw new IOException("Invalid table count: " + nTables);
        }
        List tableList = new ArrayList();
        List baseList = new ArrayList();
        for (int i = 0; i < nTables; i++) {
            Map table = new HashMap();
            int nValues = data.readInt32();
            // Each table's base is a big-endian 16-bit value, sign-extended by the short cast, so
            // the bytes 0xFF 0xFE give -2.
            baseList.add(Integer.valueOf(
                    (short) ((data.readRawByte() & 0xff) << 8 | data.readRawByte() & 0xff)));
            for (int j = 0; j < nValues; j++) {
                // Keys are fixed 32-bit little-endian package hashes. computeVector looks them up
                // with cmn.Hashing.hash results.
                int key = data.readFixed32();
                // Values are decoded the same way as the base: two big-endian bytes,
                // sign-extended.
                int value = (short) ((data.readRawByte() & 0xff) << 8 | data.readRawByte() & 0xff);
                table.put(Integer.valueOf(key), Integer.valueOf(value));
            }
            tableList.add(table);
        }
        result.tables = (Map[]) tableList.toArray(new Map[tableList.size()]);
        result.baseValues = new int[baseList.size()];
        for (int i = 0; i < result.baseValues.length; i++) {
            result.baseValues[i] = ((Integer) baseList.get(i)).intValue();
        }

        // limitMode 0 sets an age limit only, in days. Mode 1 sets a count limit only. Any other
        // mode reads days and then a count.
        int limitMode = data.readInt32();
        if (limitMode == 0) {
            result.maxPackages = Integer.MAX_VALUE;
            // Days become milliseconds before now, so 30 days gives now minus 2,592,000,000 ms.
            // The 24L keeps this product in long, since it is too large for an int.
            result.minInstallTime = System.currentTimeMillis()
                    - data.readInt32() * 24L * 3600000;
        } else if (limitMode == 1) {
            result.maxPackages = data.readInt32();
            result.minInstallTime = 0;
        } else {
            result.minInstallTime = System.currentTimeMillis()
                    - data.readInt32() * 24L * 3600000;
            result.maxPackages = data.readInt32();
        }
        // installerMode 0 means no filter. Mode 1 uses a built-in pair of installer names. Any
        // other mode reads a count followed by that many strings.
        int installerMode = data.readInt32();
        if (installerMode == 0) {
            result.installers = null;
        } else {
            result.installers = new HashSet();
            if (installerMode == 1) {
                result.installers.add("com.android.vending");
                result.installers.add("com.google.android.feedback");
            } else {
                int nInstallers = data.readInt32();
                for (int i = 0; i < nInstallers; i++) {
                    result.installers.add(data.readString());
                }
            }
        }
        // Closing the gzip stream also closes the input stream passed in.
        gzip.close();
        return result;
    }

    /**
     * Has two forms. Without tables, it returns one hash per package in list order. With tables,
     * it returns one sum per table, starting from the table's base value and adding the table's
     * value for each package whose hash the table holds. For example, base 5 plus matched packages
     * worth 3 and -1 gives 7.
     */
    private int[] computeVector(List pkgs) {
        if (this.tables.length == 0) {
            int[] res = new int[pkgs.size()];
            for (int i = 0; i < pkgs.size(); i++) {
                int hashCode = (int) (cmn.Hashing.hash(((PackageInfo) pkgs.get(i)).packageName) & -1L);
                new StringBuilder().append(((PackageInfo) pkgs.get(i)).packageName).append(": ").append(hashCode).toString();
                res[i] = hashCode;
            }
            return res;
        }
        int[] res = new int[this.tables.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = this.baseValues[i];
        }
        for (Object obj : pkgs) {
            PackageInfo pi = (PackageInfo) obj;
            int hashCode = (int) cmn.Hashing.hash(pi.packageName);
            boolean hasHit = false;
            // One package can add to several tables, or to none.
            for (int i = 0; i < res.length; i++) {
                Integer value = (Integer) this.tables[i].get(hashCode);
                if (value != null) {
                    hasHit = true;
                    res[i] += value.intValue();
                }
            }
            if (hasHit) {
                new StringBuilder().append("Found match for ").append(pi.packageName).append(" -> ").append(hashCode).toString();
            } else {
                new StringBuilder().append("NO match for ").append(pi.packageName).append(" -> ").append(hashCode).toString();
            }
        }
        return res;
    }

    public final int version() {
        return this.version;
    }

    /**
     * Keeps a package only if its installer passes and its install time is after minInstallTime.
     * The installer passes when installers is null, or when it is a non-null name in the set.
     * Duplicates are not checked.
     */
    public final void addIfEligible(PackageInfo pkg, String installer) {
        if (this.installers == null
                || (installer != null && this.installers.contains(installer))) {
            if (InstalledPackagesTracker.installTimes.getInstallTime(pkg) > this.minInstallTime) {
                this.packages.add(pkg);
            }
        }
    }

    public final void clear() {
        this.packages.clear();
    }

    public final String encode() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream(128);
            CodedOutputStream data = CodedOutputStream.newInstance(bo);
            data.writeInt32NoTag(version);
            // Only when the list is over the limit is it sorted with PackageComparator and cut to
            // its first maxPackages entries. The list then stays trimmed for later calls.
            if (this.packages.size() > this.maxPackages) {
                Collections.sort(this.packages,
                        new PackageComparator(this));
                this.packages = this.packages.subList(0, this.maxPackages);
                new StringBuilder().append("Reduced size of list to ").append(this.maxPackages).toString();
                for (int i = 0; i < this.packages.size(); i++) {
                    new StringBuilder().append(((PackageInfo) this.packages.get(i)).packageName).toString();
                }
            }
            int[] vec = computeVector(this.packages);
            data.writeInt32NoTag(vec.length);

            for (int entry : vec) {
                new StringBuilder().append("Vector: ").append(entry).toString();
                // Without tables the entries are package hashes and go out through
                // writeFixed32NoTag, the same form read uses for table keys. Table sums use
                // writeInt32NoTag.
                if (this.tables.length == 0) {
                    data.writeFixed32NoTag(entry);
                } else {
                    data.writeInt32NoTag(entry);
                }
            }
            data.flush();
            return cmn.Encoding.encode(bo.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
