/*
 * When the ad closes, MainActivity starts and the clear-task flag removes the existing task, so
 * back navigation cannot return to the finish screen.
 */
package app.finish

import android.content.Intent
import com.google.android.gms.ads.AdListener
import com.lorveno.paintbynumbers.mobile.finish.FinishPaintActivity
import com.lorveno.paintbynumbers.mobile.main.MainActivity

class ReturnToMainListener(private val activity: FinishPaintActivity) : AdListener() {
    override fun onAdClosed() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }
}
