// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package cmn;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Calls whose form depends on the Android version.
 */
public final class Compat {
    private static final Compat instance = new Compat();

    private Compat() {
    }

    public static Compat getInstance() {
        return instance;
    }

    /** Saves the editor's changes in the background where the version can, else at once. */
    public void apply(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /** The package that installed the given one, or null if none did or it is unknown. */
    @SuppressWarnings("deprecation")
    public String getInstallerPackageName(PackageManager pm, String packageName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            }
            return pm.getInstallerPackageName(packageName);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
