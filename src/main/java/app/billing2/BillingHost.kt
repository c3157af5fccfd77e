package app.billing2

/** The app-wide billing host as Koin hands it out; [BillingViewModel] is the one kind. */
interface BillingHost
