/*
 * Pins the ordering of four comparators: rate packages by value ascending with NaN last, numbers
 * compared as truncated longs, and JSON [longitude, latitude] pairs nearest a target first.
 * Packages are built through Gson, so each value is set the way parsing sets it. values() flattens
 * a sorted list to its doubles, so one list comparison checks the whole order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComparatorOrderTest {

    /**
     * The value text is pasted unquoted, so the caller picks the JSON literal; a quoted "NaN" must
     * still arrive as NaN for the first test to pass.
     */
    private static RatePackage rate(String value) {
        return new Gson().fromJson("{\"value\":" + value + "}", RatePackage.class);
    }

    private static List<Double> values(List<RatePackage> packages) {
        List<Double> values = new ArrayList<>();
        for (RatePackage ratePackage : packages) {
            values.add(ratePackage.getValue());
        }
        return values;
    }

    @Test
    public void ratePackagesSortByValueAscendingWithNaNLast() {
        List<RatePackage> packages = new ArrayList<>(Arrays.asList(rate("\"NaN\""), rate("12.5"), rate("3")));

        packages.sort(ValueComparator.INSTANCE);
        // List equality goes through Double.equals, which counts NaN as equal to NaN, so the NaN
        // tail can be asserted directly.
        assertEquals(Arrays.asList(3.0, 12.5, Double.NaN), values(packages));

        packages = new ArrayList<>(Arrays.asList(rate("9"), rate("1"), rate("4")));
        packages.sort(RateValueComparator.INSTANCE);
        assertEquals(Arrays.asList(1.0, 4.0, 9.0), values(packages));
    }

    @Test
    public void numbersCompareAsTruncatedLongs() {
        LongComparator<Number> comparator = new LongComparator<>();

        assertEquals(0, comparator.compare(2.9, 2L));
        assertEquals(-1, comparator.compare(1, 2.5));
    }

    @Test
    public void coordinatesSortNearestToTheTargetFirst() {
        // Each coordinate is [longitude, latitude].
        JsonElement far = JsonParser.parseString("[106.80, 10.90]");
        JsonElement near = JsonParser.parseString("[106.70, 10.78]");
        JsonElement middle = JsonParser.parseString("[106.75, 10.80]");
        List<JsonElement> coordinates = new ArrayList<>(Arrays.asList(far, near, middle));

        // LatLng takes latitude first, the reverse of the JSON pairs.
        coordinates.sort(new DistanceComparator<>(new LatLng(10.77, 106.69), new float[1]));

        assertEquals(Arrays.asList(near, middle, far), coordinates);
    }
}
