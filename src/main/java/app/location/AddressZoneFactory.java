/*
 * Combines an address and a zone id into a Kotlin Pair, in the shape of an RxJava two-argument
 * function. Both shared instances, and any other kind value, build the same pair.
 */
package app.location;

import android.location.Address;

import io.reactivex.rxjava3.functions.BiFunction;

import kotlin.Pair;

public final class AddressZoneFactory implements BiFunction<Object, Object, Object> {
    public static final AddressZoneFactory INSTANCE_0 = new AddressZoneFactory(0);
    public static final AddressZoneFactory INSTANCE_1 = new AddressZoneFactory(1);
    public final int kind;

    public AddressZoneFactory(int i) {
        this.kind = i;
    }

    /**
     * Puts the address first and the zone id second, and checks neither for null.
     */
    public final Pair createPair(Address address, String zoneId) {
        switch (this.kind) {
            case 0:
                return new Pair(address, zoneId);
            default:
                return new Pair(address, zoneId);
        }
    }

    @Override
    public final Pair apply(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return createPair((Address) obj, (String) obj2);
            default:
                return createPair((Address) obj, (String) obj2);
        }
    }
}
