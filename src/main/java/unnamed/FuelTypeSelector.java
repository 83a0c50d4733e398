/*
 * Holds the selected fuel type, seeded from AppSettings, and lets the user pick one of three fixed
 * types in a single-choice dialog. A change is saved and broadcast as FuelTypeChangedEvent, which
 * FavoritesService handles by reloading. Picking the current type again does nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

public class FuelTypeSelector {
    /**
     * The dialog items are these same strings in the same order, so the clicked index maps
     * straight back into this array.
     */
    private final String[] fuelTypes = new String[] {"Diesel", "Super", "SuperE10"};
    private String fuelType;

    public FuelTypeSelector() {
        this.fuelType = AppSettings.getFuelType();
    }

    public void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(StringResources.getString(R.string.select_fueltype))
                .setSingleChoiceItems(getFuelTypes(), DpUtils.indexOf(fuelTypes, getFuelType()), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                        setFuelType(fuelTypes[which]);
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.ic_drawer_fuel_type)
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void setFuelType(String fuelType) {
        // The argument must not be null, because equals is called on it. The stored value may be
        // null when no type was chosen, and that case counts as a change.
        if(!fuelType.equals(this.fuelType)) {
            this.fuelType = fuelType;
            AppSettings.setFuelType(fuelType);
            Application.post(new FuelTypeChangedEvent(this.fuelType));
        }
    }

    /**
     * Returns the backing array itself, not a copy.
     */
    public String[] getFuelTypes() {
        return fuelTypes;
    }

    public String getFuelType() {
        return fuelType;
    }
}
