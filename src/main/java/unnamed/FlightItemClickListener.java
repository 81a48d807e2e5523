/*
 * List click handler for the flight picker. It records the tapped row as the adapter's selected
 * position and enables the apply button, so that button can act on a chosen row.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

public final class FlightItemClickListener implements AdapterView.OnItemClickListener {
    public final FlightAdapter adapter;
    public final Button button;

    public FlightItemClickListener(FlightAdapter adapter, Button button) {
        this.adapter = adapter;
        this.button = button;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedPosition(position);
        button.setEnabled(true);
    }
}
