/*
 * A click asks for WRITE_EXTERNAL_STORAGE permission on behalf of FinishPaintActivity, using that
 * activity's own request code so it can match the answer.
 */
package app.finish

import android.Manifest
import android.view.View
import androidx.core.app.ActivityCompat
import com.lorveno.paintbynumbers.mobile.finish.FinishPaintActivity

class PermissionClickListener(private val activity: FinishPaintActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The result reaches the activity's onRequestPermissionsResult under its request code.
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), FinishPaintActivity.PERMISSION_REQUEST_CODE
        )
    }
}
