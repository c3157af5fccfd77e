/*
 * Packs many unrelated one-argument functions into one class, choosing the behaviour by the
 * integer id given at construction. The companion holds shared instances, one per id, and invoke
 * dispatches on that id. Ids 0, 1, 5, 6 and 8 cast the argument to le.a_2 and pass it to
 * declareModule, which builds groups of factories from DefinitionLambda or FactoryLambda entries.
 * Ids 2 to 4 cast a View to ItemView, and the remaining ids are small casts, checks and mappings.
 * Any id not listed in invoke falls to its final branch.
 */
package app.koin

import android.view.View

import app.alarm.ReminderHelper
import app.audio.AdhanPlayer
import app.calendar.CalendarRepository
import app.config.RemoteConfigSource
import app.data.PreferenceRepository
import app.definitions.DefinitionLambda
import app.factories.FactoryLambda
import app.location.LocationRepository
import app.notification.NotificationHelper
import app.prayer.PrayerTimeRepository
import app.preferences.WidgetPreferences
import app.reminder.ReminderTypeFallback
import app.schedule.ScheduleManager
import app.state.AppStateHolder
import app.ui.ItemView
import app.widget.WidgetRepository
import app.widget.WidgetUpdater

import kotlin.jvm.internal.Lambda

/**
 * Single-argument function whose behaviour is selected by [id]: Koin module
 * declarations, view casts and small mapping helpers.
 */
class ModuleLambda(
    val id: Int,
) : Lambda<Any?>(1),
    (Any?) -> Any? {
    /**
     * Each constant wraps the id it is built with, and the matching invoke branch decides what it
     * does. For example, REMINDER_MODULE has id 8, which declareModule handles through its else
     * branch.
     */
    companion object {
        @JvmField val DATA_MODULE = ModuleLambda(0)

        @JvmField val STATE_MODULE = ModuleLambda(1)

        @JvmField val ITEM_VIEW_CAST = ModuleLambda(2)

        @JvmField val ITEM_VIEW_CAST_SECOND = ModuleLambda(3)

        @JvmField val ITEM_VIEW_CAST_THIRD = ModuleLambda(4)

        @JvmField val PLAYBACK_MODULE = ModuleLambda(5)

        @JvmField val WIDGET_MODULE = ModuleLambda(6)

        @JvmField val VIEW_ID = ModuleLambda(7)

        @JvmField val REMINDER_MODULE = ModuleLambda(8)

        @JvmField val IS_NULL = ModuleLambda(9)

        @JvmField val LINE_IDENTITY = ModuleLambda(10)

        @JvmField val SAFE_CAST_ELEMENT = ModuleLambda(11)

        @JvmField val SAFE_CAST_ELEMENT_SECOND = ModuleLambda(12)

        @JvmField val IDENTITY = ModuleLambda(13)

        @JvmField val ENTRY_MAPPER = ModuleLambda(15)

        /**
         * FULL_NAME uses id 16, which no branch of invoke names, so it runs the final else branch.
         */
        @JvmField val FULL_NAME = ModuleLambda(16)
    }

    /**
     * All three ids perform the same cast; a View that is not an ItemView throws
     * ClassCastException whichever id is used.
     */
    fun toItemView(view: View): ItemView =
        when (id) {
            2 -> view as ItemView
            3 -> view as ItemView
            else -> view as ItemView
        }

    // Registers singleton definitions; when the module is created at start they are also queued for eager creation.
    fun declareModule(module: le.a_2) {
        val rootQualifier: ne.a_2 = oe.a_2.c
        // Only ids 0, 1, 5 and 6 have their own branch; invoke sends id 8 here, so the else branch
        // serves REMINDER_MODULE.
        when (id) {
            // Builds four repository factories in a row: preferences, location, prayer times and
            // calendar.
            0 -> {
                val preferenceFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, PreferenceRepository::class, DefinitionLambda.CREATE_PREFERENCE_REPOSITORY),
                        module,
                    )
                // module.c and module.a are read once and reused for every definition in this
                // branch; the id 1 branch reads them directly because it builds only one.
                val eagerInstances = module.c
                val createdAtStart = module.a
                // With module.a false the factories are still built by the calls above; only the
                // add to module.c is skipped.
                if (createdAtStart) {
                    eagerInstances.add(preferenceFactory)
                }
                val locationFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, LocationRepository::class, DefinitionLambda.CREATE_LOCATION_REPOSITORY),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(locationFactory)
                }
                val prayerTimeFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, PrayerTimeRepository::class, DefinitionLambda.CREATE_PRAYER_TIME_REPOSITORY),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(prayerTimeFactory)
                }
                val calendarFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, CalendarRepository::class, DefinitionLambda.CREATE_CALENDAR_REPOSITORY),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(calendarFactory)
                }
            }
            1 -> {
                val stateFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, AppStateHolder::class, DefinitionLambda.CREATE_APP_STATE_HOLDER),
                        module,
                    )
                if (module.a) {
                    module.c.add(stateFactory)
                }
            }
            // Groups the notification helper, the remote config source and AdhanPlayer, all
            // created through DefinitionLambda entries.
            5 -> {
                val notificationFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, NotificationHelper::class, DefinitionLambda.CREATE_NOTIFICATION_HELPER),
                        module,
                    )
                val eagerInstances = module.c
                val createdAtStart = module.a
                if (createdAtStart) {
                    eagerInstances.add(notificationFactory)
                }
                val remoteConfigFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, RemoteConfigSource::class, DefinitionLambda.CREATE_REMOTE_CONFIG_SOURCE),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(remoteConfigFactory)
                }
                val playerFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, AdhanPlayer::class, DefinitionLambda.CREATE_ADHAN_PLAYER),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(playerFactory)
                }
            }
            // The widget group and the reminder group below take their creators from
            // FactoryLambda, not DefinitionLambda.
            6 -> {
                val widgetRepositoryFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, WidgetRepository::class, FactoryLambda.CREATE_WIDGET_REPOSITORY),
                        module,
                    )
                val eagerInstances = module.c
                val createdAtStart = module.a
                if (createdAtStart) {
                    eagerInstances.add(widgetRepositoryFactory)
                }
                val widgetPreferencesFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, WidgetPreferences::class, FactoryLambda.CREATE_WIDGET_PREFERENCES),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(widgetPreferencesFactory)
                }
                val widgetUpdaterFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, WidgetUpdater::class, FactoryLambda.CREATE_WIDGET_UPDATER),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(widgetUpdaterFactory)
                }
            }
            else -> {
                // Reached for id 8 and any other id without a branch; builds the reminder type
                // fallback, the reminder helper and the schedule manager.
                val fallbackFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, ReminderTypeFallback::class, FactoryLambda.CREATE_REMINDER_TYPE_FALLBACK),
                        module,
                    )
                val eagerInstances = module.c
                val createdAtStart = module.a
                if (createdAtStart) {
                    eagerInstances.add(fallbackFactory)
                }
                val reminderFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, ReminderHelper::class, FactoryLambda.CREATE_REMINDER_HELPER),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(reminderFactory)
                }
                val scheduleFactory =
                    a9.b_2.t(
                        he.a_2(rootQualifier, ScheduleManager::class, FactoryLambda.CREATE_SCHEDULE_MANAGER),
                        module,
                    )
                if (createdAtStart) {
                    eagerInstances.add(scheduleFactory)
                }
            }
        }
    }

    /**
     * Module ids return Unit after declaring, and the cast ids return the View as ItemView; every
     * cast here throws when the argument has the wrong type.
     */
    override fun invoke(argument: Any?): Any? =
        when (id) {
            0 -> {
                declareModule(argument as le.a_2)
                Unit
            }
            1 -> {
                declareModule(argument as le.a_2)
                Unit
            }
            2 -> toItemView(argument as View)
            3 -> toItemView(argument as View)
            4 -> toItemView(argument as View)
            5 -> {
                declareModule(argument as le.a_2)
                Unit
            }
            6 -> {
                declareModule(argument as le.a_2)
                Unit
            }
            // Returns the View's id as a boxed Int.
            7 -> (argument as View).id
            8 -> {
                declareModule(argument as le.a_2)
                Unit
            }
            // Returns a Boolean that is true only for a null argument.
            9 -> argument == null
            // A plain cast, so a null or non-String argument throws instead of returning null.
            10 -> argument as String
            // The first cast to the nullable oc.g_2 throws for any other non-null type. The safe
            // cast then yields null when the value is null or is not an fd.s_2.
            11 -> (argument as oc.g_2?) as? fd.s_2
            // Same two-step cast, with fd.l0_2 as the target.
            12 -> (argument as oc.g_2?) as? fd.l0_2
            // Returns the argument unchanged, including null.
            13 -> argument
            // Throws if the argument is neither null nor a Throwable; otherwise returns null.
            14 -> {
                argument as Throwable?
                null
            }
            // Returns wd.j_2.h applied to the entry's a field; an argument that is not a ce.c_2
            // throws.
            15 -> {
                val entry = argument as ce.c_2
                ce.b_2.c
                wd.j_2.h(entry.a)
            }
            else -> qe.a_2.a(argument as bd.c_2)
        }
}
