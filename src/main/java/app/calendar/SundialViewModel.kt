package app.calendar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import di.KoinHolder
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import prayer.notify.NotificationScheduler

class SundialViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {

    /**
     * All lookups from this ViewModel go through the shared KoinHolder instance.
     */
    override fun getKoin(): Koin = KoinHolder.koin()

    /**
     * Resolved when the ViewModel is constructed, so Koin must already hold a
     * NotificationScheduler.
     */
    val repository: NotificationScheduler = get()
}
