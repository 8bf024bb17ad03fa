package app.finish

import android.content.Intent
import b.g.b.c.a.c_2
import com.lorveno.paintbynumbers.mobile.finish.FinishPaintActivity
import com.lorveno.paintbynumbers.mobile.main.MainActivity

class ReturnToMainListener(private val activity: FinishPaintActivity) : c_2() {
    override fun a() {
        val intent = Intent(activity, MainActivity::class.java)
        // Clearing the task leaves MainActivity as the only activity, so Back cannot return to the
        // finish screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }
}
