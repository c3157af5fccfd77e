/*
 * Immutable description of a purchasable product: a name, a description, a price kept as text and
 * a PrayerKey status. copyWithStatus produces a variant that differs only in status. Value-based
 * equals, hashCode and toString cover all four fields.
 */
package app.model;

import common.StringUtils;

import java.util.Objects;

public final class ProductDetails {
    public final String productName;
    public final String productDescription;
    public final String productPrice;
    /**
     * Compared with == in equals, so two statuses match only if they are the same object.
     */
    public final PrayerKey productStatus;

    public ProductDetails(String productName, String productDescription, String productPrice,
            PrayerKey productStatus) {
        this.productName = productName;
        this.productDescription = productDescription;
        this.productPrice = productPrice;
        this.productStatus = productStatus;
    }

    /** Returns a copy of the given details with another status. */
    public static ProductDetails copyWithStatus(ProductDetails details, PrayerKey productStatus) {
        // Passes the original string references across unchanged. A null details argument throws
        // NullPointerException here.
        return new ProductDetails(details.productName, details.productDescription, details.productPrice,
                productStatus);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ProductDetails)) return false;
        ProductDetails that = (ProductDetails) other;
        if (!Objects.equals(productName, that.productName)) return false;
        if (!Objects.equals(productDescription, that.productDescription)) return false;
        if (!Objects.equals(productPrice, that.productPrice)) return false;
        return productStatus == that.productStatus;
    }

    @Override
    public final int hashCode() {
        // productName and productStatus must be non-null for hashCode. The description goes
        // through StringUtils.hashString, and the price is null-safe inline.
        int result = productName.hashCode() * 31;
        result = StringUtils.hashString(productDescription, result, 31);
        result = (result + (productPrice == null ? 0 : productPrice.hashCode())) * 31;
        return productStatus.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "ProductDetails(productName=" + productName + ", productDescription=" + productDescription
                + ", productPrice=" + productPrice + ", productStatus=" + productStatus + ")";
    }
}
