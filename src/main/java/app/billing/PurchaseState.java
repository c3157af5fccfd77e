/*
 * The possible donation states; since they are stored by name, renaming a constant would stop
 * saved values from matching.
 */
package app.billing;

/** The donation's purchase state, stored by name under PREFS_PURCHASE_STATE. */
public enum PurchaseState {
    PURCHASED,
    ACKNOWLEDGE_REQUIRED,
    PENDING,
    NOT_PURCHASED
}
