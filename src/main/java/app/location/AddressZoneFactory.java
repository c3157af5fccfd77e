package app.location;

import android.location.Address;

/**
 * Pairs an address with a zone id; both kinds behave identically.
 */
public final class AddressZoneFactory implements ub.b_2 {
    public static final AddressZoneFactory INSTANCE_0 = new AddressZoneFactory(0);
    public static final AddressZoneFactory INSTANCE_1 = new AddressZoneFactory(1);
    public final int kind;

    public AddressZoneFactory(int i) {
        this.kind = i;
    }

    public final jc.f_2 createPair(Address address, String zoneId) {
        switch (this.kind) {
            case 0:
                return new jc.f_2(address, zoneId);
            default:
                return new jc.f_2(address, zoneId);
        }
    }

    /**
     * Wrong argument types throw ClassCastException. Nulls are passed into the pair unchecked.
     */
    public final jc.f_2 b(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return createPair((Address) obj, (String) obj2);
            default:
                return createPair((Address) obj, (String) obj2);
        }
    }
}
