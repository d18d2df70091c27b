// Stand-in for Play's in-app review service client, internal to a library that no registry serves:
// tells whether the Play Store app is installed.
package reviewservice;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PlayStoreChecker {
    private PlayStoreChecker() {
    }

    public static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
