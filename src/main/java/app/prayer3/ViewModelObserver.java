/*
 * Routes each value it receives into HomeViewModel, with kind fixing both the expected value type
 * and the target holder, so a value of the wrong type fails its cast. Kinds 0 and 1 trigger a
 * refresh, and kinds 2 to 5 forward or unpack data into the view model's holders. Any other kind
 * turns a TimeZoneInfo into a display name.
 */
package app.prayer3;

import androidx.lifecycle.g0_2;

import com.google.android.gms.maps.model.LatLng;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

import app.model.LocationInfo;
import app.model.TimeZoneInfo;
import jc.k_2;
import ub.c_2;

public final class ViewModelObserver implements c_2 {
    public final HomeViewModel viewModel;
    public final int kind;

    @Override
    public final void a(Object value) {
        switch (kind) {
            case 0:
                handleEvent((k_2) value);
                return;
            case 1:
                handleEvent((k_2) value);
                return;
            case 2:
                // This kind ignores the received value and re-reads intArraySource instead.
                viewModel.intArrayData.k(viewModel.intArraySource.get());
                return;
            case 3:
                viewModel.intArrayData.j((int[]) value);
                return;
            case 4: {
                LocationInfo location = (LocationInfo) value;
                // One LocationInfo updates two holders: its label and its coordinates.
                viewModel.locationLabelData.k(location.getLabel());
                LatLng latLng = location.getLatLng();
                viewModel.latLngData.k(latLng);
                return;
            }
            case 5:
                viewModel.booleanData.j((Boolean) value);
                return;
            default: {
                TimeZoneInfo timeZone = (TimeZoneInfo) value;
                g0_2 nameData = viewModel.timeZoneNameData;
                String name = null;
                try {
                    // Full time zone name in the current locale
                    name = timeZone.dateTime.format(DateTimeFormatter.ofPattern("zzzz").withLocale(Locale.getDefault()));
                } catch (Exception e) {}
                // Fallback chain: the formatted zone name, else getName(), else the raw id, so a
                // formatting exception or a null name still yields some text.
                if (name == null) {
                    name = timeZone.getName();
                    if (name == null) {
                        name = timeZone.id;
                    }
                }
                nameData.k(name);
                return;
            }
        }
    }

    /**
     * Both kinds refresh the view model, and the event object itself is never read.
     */
    public final void handleEvent(k_2 event) {
        switch (kind) {
            case 0:
                viewModel.refresh();
                return;
            default:
                viewModel.refresh();
                return;
        }
    }


    public ViewModelObserver(HomeViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }
}
