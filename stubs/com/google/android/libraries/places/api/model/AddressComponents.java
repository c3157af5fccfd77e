// Stand-in for the Places SDK's AddressComponents (the Places SDK is not served here).
package com.google.android.libraries.places.api.model;

import java.io.Serializable;
import java.util.List;

public class AddressComponents implements Serializable {
    private final List<AddressComponent> components;

    public AddressComponents(List<AddressComponent> components) { this.components = components; }

    public List<AddressComponent> asList() { return components; }
}
