package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.belmetix.mobile.webview.models.ResourceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Used for initializing and updating resources locally.
 */
@SuppressWarnings("unused")
public class UpdateResourceUtil {

    static final String versionCodeSuffix = "_versionCode";
    static final String lastUpdatedDateSuffix = "_lastUpdatedDate";
    static final String BelmetixSdkVersionBasename = "pflx_version";
    private static final String RES_JS_CLIENT = "js-client";
    static final String RES_PATH = "pflx_res";
    static final String TEMP_RES_PATH = "pflx_res_temp";

    // Map of resource keys and associated resource names. Resource keys are
    // used when comparing the versions
    static final HashMap<String, String> RESOURCES_MAP = new HashMap<String, String>() {
        {
            put("jsclient", "js-client.zip");
            put("appinfojson", "AppInfo.json");
        }
    };

    // List of resources that need to be extracted from sdk JAR
    static final List<String> RESOURCES_INSIDE_JAR = Arrays.asList("jsclient");

    // List of resources that are versioned
    static final List<String> VERSIONED_RESOURCES = Arrays.asList("jsclient");

    /**
     * Initialize all the required resources. A resource is copied from the sdk jar or the assets
     * (and extracted, if zipped) when <br/>
     * 1. it can't be found locally, or <br/>
     * 2. the bundled version is newer than the local one, or a non versioned resource has no
     * last updated date. <br/>
     * appinfo json is written fresh with the current application info whenever it is initialized.
     * 
     * @param context Application context
     */
    public static void initializeResources(Context context) {
        FileWriter writer = null;
        for (String resourceKey : RESOURCES_MAP.keySet()) {
            String name = RESOURCES_MAP.get(resourceKey);
            try {
                String filePath = context.getFilesDir().getPath() + "/" + RES_PATH;
                String destPath = filePath + "/" + name;
                new File(filePath).mkdirs();

                // An existing resource is kept only when both checks pass. checkNonVersionResource
                // also runs for versioned resources, so jsclient is reinitialized when no last
                // updated date is stored, even if its version is current.
                if (new File(destPath).exists()) {
                    boolean checkVersion = checkVersion(context, resourceKey);
                    if (!checkVersion) {
                        Log.d("Belmetix SDK", "Version check failed for resource: " + name);
                    } else {
                        if (!checkNonVersionResource(context, resourceKey)) {
                            Log.d("Belmetix SDK", "non versioned resource is not updated from server resource: "
                                            + name);
                        } else {
                            // case when resource exists and is up to date
                            continue;
                        }
                    }
                }
                Log.d("Belmetix SDK", "Initialization started for resource: " + name);

                boolean result = false;
                if (RESOURCES_INSIDE_JAR.contains(resourceKey)) {
                    result = extractResourceFromJarAndCopy(destPath, context, name);
                    // If we are not able to find sdk jar then we will
                    // use
                    // resource from assets folder.
                    if (!result) {
                        result = copyResourceFromAsset(name, destPath, context);
                    }
                } else {
                    result = copyResourceFromAsset(name, destPath, context);
                }

                if (!result) {
                    Log.e("Belmetix SDK", "Initialization failed for resource: " + name);
                    continue;
                }

                // appinfo json is always rewritten with the current application info
                if (resourceKey.equals("appinfojson")) {
                    AppInfo appInfo = AppInfo.createAppInfo(context);

                    writer = new FileWriter(destPath, false);
                    writer.append(appInfo.toString());
                    writer.flush();
                }

                // Zip resources are extracted next to the archive; other resources keep the result
                // of the copy.
                if (name.toLowerCase().endsWith("zip")) {
                    result = extractResource(destPath);
                }

                if (!result) {
                    Log.e("Belmetix SDK", "Initialization failed for resource: " + name + " during extraction");
                } else {
                    // on successful initialization reset the version cache
                    VersionHelper.getInstance(context).resetCache();
                }
            } catch (Exception e) {
                // Any failure, including one thrown while checking versions, is logged, and the
                // loop moves on to the next resource.
                Log.e("Belmetix SDK", "Resource initilization failed: ", e);
            } finally {
                // writer is not reset between iterations, so this may close an already closed
                // writer again; closing a closed Writer has no effect.
                closeStreams(null, null, writer);
            }
        }
    }

    /**
     * Compare the local version with the version bundled in the sdk, if the local version doesn't
     * exist it will assume the version check as fail
     * 
     * @param context Application context
     * @param resourceKey Resource key for which version has to be compared
     * @return boolean Returns true, when the local resource is up to date or not versioned, false,
     *         when the resource has to be initialized again
     */
    private static boolean checkVersion(Context context, String resourceKey) {
        // first check if it is a versioned resource, if not return true for every
        // request received here.
        if (!VERSIONED_RESOURCES.contains(resourceKey)) {
            return true;
        }

        String localVersion = null;
        String remoteVersion = null;
        boolean compareVersion;
        try {
            ResourceData resourceData = new ResourceData(context);
            // first attempt to get version from resource data
            localVersion = resourceData.getResourceData(resourceKey + versionCodeSuffix);

            if (localVersion == null) {
                File localPath = new File(context.getFilesDir(), UpdateResourceUtil.RES_PATH);
                File resourceLocalPath = new File(localPath, RES_JS_CLIENT);
                File localVersionXml = new File(resourceLocalPath, BelmetixSdkVersionBasename + ".xml");

                if (!localVersionXml.exists()) {
                    return false;
                }

                Properties localProperties = new Properties();
                PackageHelper.getInstance(context).parseBelmetixStrings(new FileInputStream(localVersionXml),
                                localProperties);
                localVersion = localProperties.getProperty("PFLEX_SDK_VERSION_CODE");
                if (localVersion == null) {
                    return false;
                }
            }

            // The bundled pflx_version.xml is extracted into pflx_res_temp, so it can be compared
            // without touching the live resource folder.
            File extractedResources = new File(context.getFilesDir(), UpdateResourceUtil.TEMP_RES_PATH);
            extractedResources.mkdirs();
            boolean extractionStatus = extractResourceFromJarAndCopy(context.getFilesDir().getPath() + "/"
                            + UpdateResourceUtil.TEMP_RES_PATH + "/" + BelmetixSdkVersionBasename + ".xml", context,
                            BelmetixSdkVersionBasename + ".xml");

            if (!extractionStatus) {
                return false;
            }

            File remoteVersionXml = new File(extractedResources, BelmetixSdkVersionBasename + ".xml");
            Properties remoteProperties = new Properties();
            PackageHelper.getInstance(context)
                            .parseBelmetixStrings(new FileInputStream(remoteVersionXml), remoteProperties);
            remoteVersion = remoteProperties.getProperty("PFLEX_SDK_VERSION_CODE");

            compareVersion = UpdateResourceUtil.compareVersion(remoteVersion, localVersion);
        } catch (FileNotFoundException e) {
            Log.e("Belmetix SDK", "version file not found", e);
            return false;
        }

        // True means the local copy is kept. False comes from a bundled version that
        // compareVersion finds newer, a missing local version, or a failed extraction. A bundled
        // file without PFLEX_SDK_VERSION_CODE gives a null remote version and therefore true.
        if (!compareVersion) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether a last updated date is stored for the resource, if it returns false then the
     * resource will be initialized again
     * 
     * @param context Application context
     * @param resourceKey Resource key
     * @return boolean Returns true, when a last updated date is stored for the resource, false,
     *         when it is missing or can't be read
     */
    private static boolean checkNonVersionResource(Context context, String resourceKey) {
        String lastUpdatedDate;
        try {
            ResourceData resourceData = new ResourceData(context);
            // The key looks like "appinfojson_lastUpdatedDate". Only its presence is checked, not
            // the date value.
            lastUpdatedDate = resourceData.getResourceData(resourceKey + lastUpdatedDateSuffix);

            if (lastUpdatedDate == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Belmetix SDK", "Not able to resource data file not found", e);
            return false;
        }
    }

    /**
     * util function to close the given streams, stops at the first one that fails to close
     * 
     * @param inputStream Input Stream
     * @param outputStream Output Stream
     * @param writer File Writer
     */
    private static void closeStreams(InputStream inputStream, FileOutputStream outputStream, FileWriter writer) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Not able to close streams", e);
        }
    }

    /**
     * Compares remoteVersion and localVersion and returns true if remoteVersion is greater
     * 
     * @param remoteVersion
     * @param localVersion
     * @return boolean
     */
    public static boolean compareVersion(String remoteVersion, String localVersion) {
        boolean newVersionFound = false;
        // A null or empty version on either side means no newer version is reported.
        if (remoteVersion != null && !("").equals(remoteVersion)) {
            if (localVersion == null || ("").equals(localVersion)) {
                return newVersionFound;
            }
        } else {
            return newVersionFound;
        }

        String[] splitLocalVersion = localVersion.split("\\.");
        String[] splitRemoteVersion = remoteVersion.split("\\.");

        // Parts are compared left to right, and the first part that differs decides: true when the
        // remote part is larger. A position the local version lacks counts as -1. For example,
        // remote "1.2.1" against local "1.2" is true at the third part, because 1 > -1, and remote
        // "1.9" against local "2.0" is false at the first. Equal versions give false. Every part
        // must be a decimal integer, or Integer.parseInt throws NumberFormatException.
        for (int position = 0; position < splitRemoteVersion.length; ++position) {
            int remote = Integer.parseInt(splitRemoteVersion[position]);
            int local = -1;
            if (splitLocalVersion.length > position) {
                local = Integer.parseInt(splitLocalVersion[position]);
            }
            if (remote > local) {
                newVersionFound = true;
                break;
            }
            if (remote < local) {
                break;
            }
        }
        return newVersionFound;
    }

    /**
     * moved a file from the from path and moves to the to path
     * 
     * @param fromPath File to be moved to and from path
     * @param toPath Path for the move operation to be performed
     * @return boolean True on successful move and false on failure
     */
    public static boolean moveResource(String fromPath, String toPath) {
        if (fromPath == null || toPath == null) {
            throw new IllegalArgumentException("Invalid from or to path for move operation");
        }

        File fromFile = new File(fromPath);
        if (!fromFile.exists()) {
            throw new IllegalArgumentException("Source file doesn't exist.");
        }

        // toPath must contain File.separator. Otherwise lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        new File(toPath.substring(0, toPath.lastIndexOf(File.separator))).mkdirs();
        File toFile = new File(toPath);
        if (toFile.exists()) {
            toFile.delete();
        }

        if (!fromFile.renameTo(toFile)) {
            return false;
        }
        return true;
    }

    /**
     * copies a file from the from path and copies to the to path
     * 
     * @param fromPath File to be copied from and to path
     * @param toPath Path for the copy operation to be performed
     * @return boolean True on successful copy and false on failure
     */
    public static boolean copyResource(String fromPath, String toPath) {
        if (fromPath == null || toPath == null) {
            throw new IllegalArgumentException("Invalid from or to path for copy operation");
        }

        File fromFile = new File(fromPath);
        if (!fromFile.exists()) {
            throw new IllegalArgumentException("Source file doesn't exist.");
        }

        new File(toPath.substring(0, toPath.lastIndexOf(File.separator))).mkdirs();
        File toFile = new File(toPath);
        if (toFile.exists()) {
            toFile.delete();
        }

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(fromFile).getChannel();
            outputChannel = new FileOutputStream(toFile).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (FileNotFoundException e) {
            Log.d("Belmetix SDK", "Unable to create destination file for copy", e);
            return false;
        } catch (IOException e) {
            Log.d("Belmetix SDK", "Unable to copy from source file to destination file", e);
            return false;
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                }
            }
        }

        return true;
    }

    /**
     * delete dir and child paths recursively
     * 
     * @param directoryToDelete Root of immediate directory to delete
     * @return boolean True on successful delete and false on failure
     */
    private static boolean deleteDir(File directoryToDelete) {
        if (directoryToDelete == null) {
            throw new IllegalArgumentException("invalid dir to delete");
        }
        // Children are deleted depth first, and the walk stops at the first failure, leaving the
        // rest in place.
        if (directoryToDelete.isDirectory()) {
            String[] children = directoryToDelete.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(directoryToDelete, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return directoryToDelete.delete();
    }

    /**
     * download a file from the server name passed
     * 
     * @param downloadUrl Url to download required resource from server
     * @param authHeader Authheader to be used for fetch required resource from server
     * @param destPath Destination file path
     * @return boolean
     */
    public static boolean downloadResource(String downloadUrl, Map<String, String> authHeader, String destPath) {
        if (downloadUrl == null) {
            throw new IllegalArgumentException("Invalid Download Resource url");
        }

        if (destPath == null) {
            throw new IllegalArgumentException("Invalid store path for downloaded resource.");
        }

        DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
        HttpGet getRequest = new HttpGet(downloadUrl);
        if (authHeader != null) {
            for (String header : authHeader.keySet()) {
                getRequest.addHeader(header, authHeader.get(header));
            }
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            HttpResponse response = httpClient.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 is accepted; any other code, including other 2xx codes, returns
            // false.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
                new File(destPath.substring(0, destPath.lastIndexOf(File.separator))).mkdirs();
                File file = new File(destPath);
                // The existing file is deleted only after a 200 response, so a failed request
                // leaves the previous download in place.
                if (file.exists()) {
                    file.delete();
                }
                outputStream = new FileOutputStream(file);
                byte[] dataBuffer = new byte[256];
                int count;
                while ((count = inputStream.read(dataBuffer)) > 0) {
                    outputStream.write(dataBuffer, 0, count);
                }
            } else {
                Log.d("Belmetix SDK", "Invalid HTTP response statuscode: " + statusCode);
                return false;
            }
        } catch (ClientProtocolException e) {
            Log.d("Belmetix SDK", "Error in the HTTP protocol", e);
            return false;
        } catch (IOException e) {
            Log.d("Belmetix SDK", "Error in the Read or write from/to download stream", e);
            return false;
        } finally {
            closeStreams(inputStream, outputStream, null);
            httpClient.getConnectionManager().shutdown();
        }
        return true;
    }

    /**
     * util function to copy a single entry from the sdk jar, or from the application package when
     * no sdk jar is bundled, to the destination path
     * 
     * @param destPath Path to extract resources
     * @param context Application context
     * @param entry File name to be extracted
     * @return boolean True on successful extraction and false on failure
     */
    private static boolean extractResourceFromJarAndCopy(String destPath, Context context, String entry) {
        if (destPath == null || context == null || entry == null) {
            throw new IllegalArgumentException("Invalid arguments to extract resource and copy");
        }

        try {
            String[] files = context.getAssets().list("");
            // An empty asset list gives false without looking inside the APK.
            if (files == null || files.length <= 0) {
                return false;
            }

            // When the sdk jar is shipped as an asset, it is first copied out of the APK into the
            // temp folder and the entry is read from that copy. Otherwise the entry is looked for
            // directly in the APK. The temp jar is deleted whether or not the second copy
            // succeeded.
            if (Arrays.asList(files).contains("belmetix_sdk.jar")) {
                String apkPath = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(), 0).sourceDir;

                File tmpDir = new File(context.getFilesDir() + "/" + UpdateResourceUtil.TEMP_RES_PATH);
                tmpDir.mkdirs();
                String tmpPath = context.getFilesDir() + "/" + UpdateResourceUtil.TEMP_RES_PATH + "/"
                                + "belmetix_sdk.jar";
                boolean status = copyResourceFromZipFile(apkPath, "assets/" + "belmetix_sdk.jar", tmpPath);

                if (status) {
                    status = copyResourceFromZipFile(tmpPath, entry, destPath);
                }

                File file = new File(tmpPath);
                if (file.exists()) {
                    file.delete();
                }
                return status;
            } else {
                String apkPath = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(), 0).sourceDir;
                return copyResourceFromZipFile(apkPath, entry, destPath);
            }
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Error while getting asset files", e);
        } catch (NameNotFoundException e) {
            Log.e("Belmetix SDK", "Error while getting package srouce file path", e);
        }
        return false;
    }

    /**
     * util function to copy resource from a Zip file
     * 
     * @param zipFilePath Source file path
     * @param entryName File to be extracted
     * @param destPath Destination path
     * @return boolean True on successful extraction and false on failure
     */
    private static boolean copyResourceFromZipFile(String zipFilePath, String entryName, String destPath) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try (ZipFile file = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> entries = file.entries();

            ZipEntry zipEntry = null;
            // entryName must contain a '.'. Otherwise lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException, which is not caught here.
            String entryFileName = entryName.substring(0, entryName.lastIndexOf("."));
            String entryFileType = entryName.substring(entryName.lastIndexOf(".") + 1);
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement();
                if (zipEntry.isDirectory()) {
                    zipEntry = null;
                    continue;
                }

                // Matching is by prefix and extension, not by exact name. "js-client.zip" splits
                // into "js-client" and "zip", so an entry such as "js-client-1.0.zip" also
                // matches, and the order of entries in the zip decides which one is used.
                if (zipEntry.getName().startsWith(entryFileName)
                                && zipEntry.getName().endsWith(entryFileType)) {
                    break;
                }

                // Reset so that a null after the loop means no entry matched, rather than holding
                // the last entry looked at.
                zipEntry = null;
            }

            if (zipEntry == null) {
                Log.e("Belmetix SDK", "Resource: " + entryName + " was not found inside zip file: " + zipFilePath);
                return false;
            }

            inputStream = file.getInputStream(zipEntry);
            outputStream = new FileOutputStream(destPath);
            byte[] dataBuffer = new byte[256];
            int count;
            while ((count = inputStream.read(dataBuffer)) > 0) {
                outputStream.write(dataBuffer, 0, count);
            }
            outputStream.flush();
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Error while copying resource from zip file", e);
            return false;
        } finally {
            closeStreams(inputStream, outputStream, null);
        }
        return true;
    }

    /**
     * function to copy resource from asset folder
     * 
     * @param entry File name to be extracted
     * @param destPath Destination path for extracted file
     * @param context Application context
     * @return boolean True on successful copy and false on failure
     */
    private static boolean copyResourceFromAsset(String entry, String destPath, Context context) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            String[] files = context.getAssets().list("");
            if (files == null || files.length <= 0) {
                return false;
            }

            // Uses the same prefix-and-extension matching as copyResourceFromZipFile. Only the
            // top-level asset list is searched, and the first match in listing order is copied.
            String fileName = entry.substring(0, entry.lastIndexOf("."));
            String fileType = entry.substring(entry.lastIndexOf(".") + 1);
            for (String file : files) {
                if (file.startsWith(fileName) && file.endsWith(fileType)) {
                    inputStream = context.getAssets().open(file);
                    outputStream = new FileOutputStream(destPath);
                    byte[] dataBuffer = new byte[256];
                    int count;
                    while ((count = inputStream.read(dataBuffer)) > 0) {
                        outputStream.write(dataBuffer, 0, count);
                    }
                    outputStream.flush();

                    return true;
                }
            }
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Copying resource: " + entry + " failed from assets for dev", e);
        } finally {
            closeStreams(inputStream, outputStream, null);
        }
        return false;
    }

    /**
     * function to validate the resources extracted
     * 
     * @param map Map of resources to be extracted
     * @param basePath Base directory to look for extracted resources list, which list of resources
     *            within the given base path should exist
     * @return boolean True, if the resources exists, false on not found or failure
     */
    private static boolean validateExtractedResources(Map<String, Boolean> map, String basePath) {
        if (map == null || map.size() == 0 || basePath == null) {
            return false;
        }

        for (String key : map.keySet()) {
            // check if the key is a directory or a file
            File fileToCheck = new File(basePath, key);
            // Map values record whether the entry was a directory, so a file where a directory is
            // expected, or the reverse, fails.
            if (!fileToCheck.exists() || (fileToCheck.isDirectory() != map.get(key))) {
                Log.e("Belmetix SDK", "Resource: " + key + " was not extracted correctly.");
                return false;
            }
        }

        return true;
    }

    /**
     * function to extract all the resources from the specified zip file
     * 
     * @param zipPath Path of the zip file to be extracted
     * @return boolean True, when extraction were totally successful, false on failure
     */
    public static boolean extractResource(String zipPath) {
        if (zipPath == null) {
            throw new IllegalArgumentException("Invalid path for resource to be extracted.");
        }

        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return false;
        }

        // The extraction folder is the zip path without its extension, next to the zip, so
        // ".../pflx_res/js-client.zip" becomes ".../pflx_res/js-client". checkVersion reads
        // pflx_version.xml from that folder through RES_JS_CLIENT. Renaming the zip therefore
        // changes where the local version is looked for.
        String destPath = zipPath.substring(0, zipPath.lastIndexOf(File.separator)) + File.separator
                        + zipPath.substring(zipPath.lastIndexOf(File.separator) + 1, zipPath.lastIndexOf("."));
        File destinationDir = new File(destPath);
        // Any earlier extraction is removed first, so files left out of the new zip don't linger.
        if (destinationDir.exists()) {
            deleteDir(destinationDir);
        }
        destinationDir.mkdirs();

        InputStream inputStream = null;
        FileWriter writer = null;
        FileOutputStream outputStream = null;
        byte[] dataBuffer = new byte[1024];
        HashMap<String, Boolean> extractedDataMap = new HashMap<String, Boolean>();
        try (ZipFile file = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            ZipEntry zipEntry;
            File entryFile;
            String assetPath = "file://" + destPath;
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement();
                extractedDataMap.put(zipEntry.getName(), zipEntry.isDirectory());
                entryFile = new File(destPath, zipEntry.getName());
                // An entry whose canonical path falls outside the destination, such as a name with
                // "../", aborts the whole extraction.
                if (!isInsideDirectory(destinationDir, entryFile)) {
                    Log.e("Belmetix SDK", "Zip entry: " + zipEntry.getName() + " is outside of " + destPath);
                    return false;
                }
                if (zipEntry.isDirectory()) {
                    entryFile.mkdir();
                    continue;
                }

                if (entryFile.exists()) {
                    entryFile.delete();
                }
                inputStream = file.getInputStream(zipEntry);
                outputStream = new FileOutputStream(entryFile);
                if (zipEntry.getName().endsWith(".html")) {
                    String html = PackageHelper.convertStreamToString(inputStream);
                    html = html.replaceAll("file:///android_asset", assetPath);
                    writer = new FileWriter(entryFile);
                    writer.write(html);
                    writer.flush();
                    writer.close();
                } else {
                    int count;
                    while ((count = inputStream.read(dataBuffer)) > 0) {
                        outputStream.write(dataBuffer, 0, count);
                    }
                }
                closeStreams(inputStream, outputStream, null);
            }
            Log.d("Belmetix SDK", "Extracting belmetix package is successful");
        } catch (ZipException e) {
            Log.e("Belmetix SDK", "Not able to extract html package", e);
            return false;
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Not able to extract html package", e);
            return false;
        } finally {
            closeStreams(inputStream, outputStream, writer);
        }

        // Every entry name must exist on disk with the same file-or-directory kind. A zip with no
        // entries gives an empty map and so fails.
        return validateExtractedResources(extractedDataMap, destPath);
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling such as ".../js-client2" is not taken as
        // inside ".../js-client". Canonical paths resolve ".." and symbolic links before the
        // comparison.
        return filePath.equals(directoryPath) || filePath.startsWith(directoryPath + File.separator);
    }

    /**
     * function to calculate checksum value for the given resource
     * 
     * @param filePath path of the resource for which the checksum has to be calculated
     * @return MD5 hash as hex string
     */
    public static String calculateChecksum(String filePath) {
        if (filePath == null) {
            throw new IllegalArgumentException("Invalid path of resource for checksum calculation");
        }
        try {
            InputStream fileInputStream = new FileInputStream(new File(filePath));
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[1024];
            int numRead = 0;
            while (numRead != -1) {
                numRead = fileInputStream.read(buffer);
                if (numRead > 0) {
                    digest.update(buffer, 0, numRead);
                }
            }
            fileInputStream.close();

            byte[] digestBytes = digest.digest();
            if (digestBytes == null) {
                return null;
            }

            String result = "";
            for (int i = 0; i < digestBytes.length; i++) {
                // Adding 0x100 makes each byte three hex digits, and substring(1) drops the
                // leading 1 while keeping a leading zero. For example, byte 0x0a gives 266, then
                // "10a", then "0a". MD5 yields 16 bytes, so the result has 32 characters.
                result += Integer.toString((digestBytes[i] & 0xff) + 0x100, 16).substring(1);
            }
            return result;
        } catch (Exception e) {
            // Any failure, including a missing file, returns null rather than throwing.
            return null;
        }
    }
}
