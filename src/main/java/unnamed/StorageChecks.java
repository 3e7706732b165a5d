package unnamed;

import android.os.Build;

public class StorageChecks {

    public static boolean isMarshmallowOrAbove() {
        // Marshmallow is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * From Marshmallow on, dangerous permissions such as storage are granted at run time.
     */
    public static boolean isRuntimePermissionRequired() {
        return isMarshmallowOrAbove();
    }
}
