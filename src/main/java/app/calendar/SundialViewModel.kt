package app.calendar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import prayer.notify.NotificationScheduler

class SundialViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {

    /**
     * All lookups from this ViewModel go through the app's global Koin, as CalendarViewModel's do.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    /**
     * Resolved when the ViewModel is constructed, so Koin must already hold a
     * NotificationScheduler.
     */
    val repository: NotificationScheduler = get()
}
