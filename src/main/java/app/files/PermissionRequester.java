package app.files;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Runs an action that needs permissions: at once when they are all held, else once Android's answer
 * to the request, made under requestCode, comes back through onPermissionGranted.
 */
public class PermissionRequester {
    private String[] permissions;
    private Runnable action;
    private int requestCode;

    public PermissionRequester(String[] permissions, Runnable action, int requestCode) {
        this.permissions = permissions;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void requestPermissions(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        action.run();
    }

    public void onPermissionGranted(Activity activity) {
        action.run();
    }

    public void showDeniedMessage(Activity activity) {
        Toast.makeText(activity, "Without storage access the app can't save files.", Toast.LENGTH_LONG).show();
    }
}
