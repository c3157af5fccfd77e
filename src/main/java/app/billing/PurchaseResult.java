/*
 * Immutable holder of the three strings the donation screen shows; every field is set once, in the
 * constructor.
 */
package app.billing;

/** Name, description and formatted price of the donation product as the store lists it. */
public final class PurchaseResult {
    public final String name;
    public final String description;
    public final String price;

    public PurchaseResult(String name, String description, String price) {
        this.name = name;
        this.description = description;
        this.price = price;
    }
}
