/*
 * Tracks the chosen fuel vendor filter and the list of vendors to choose from, with a fixed
 * all-vendors entry first. The list starts from the settings cache and the choice from the saved
 * setting. On the first ActivityHolder event the class leaves the bus, requests the current vendor
 * list, caches it sorted and swaps it in. showVendorDialog offers the list as a single choice,
 * setVendor stores a change and posts a VendorChangedEvent, and getVendorOrNull turns the
 * all-vendors entry into null for callers that filter.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.okhttp.Request;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.Arrays;

public class VendorSelector {

    /**
     * Label of the all-vendors entry, used both as the list's first item and as the stored choice
     * that means no filter.
     */
    private final static String ALL_VENDORS = StringResources.getString(R.string.pref_entry_all_vendors);

    private String[] vendors = Iterables.toArray(Lists.asList(ALL_VENDORS, AppSettings.getVendorCache()), String.class);
    /**
     * A missing saved vendor means all vendors.
     */
    private String vendor = MoreObjects.firstNonNull(AppSettings.getVendor(), ALL_VENDORS);

    public VendorSelector() {
        Application.register(this);
    }

    public void showVendorDialog(Context context) {

        final String[] items = getVendors();

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder
                .setTitle(R.string.dialog_title_select_vendor)
                .setSingleChoiceItems(items, DpUtils.indexOf(items, vendor), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Application.getInstance(VendorSelector.class).setVendor(items[i]);
                        dialogInterface.dismiss();
                    }
                });

        dialogBuilder.setIcon(R.drawable.ic_drawer_vendor);

        dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialogBuilder.show();
    }

    public void setVendor(String vendor) {

        // Null counts as all vendors, and choosing the current value again returns early, so no
        // event is posted.
        if(vendor == null) vendor = ALL_VENDORS;

        if (TextUtils.equals(vendor, this.vendor)) return;

        this.vendor = vendor;

        // The label is saved as is, including the all-vendors label, since vendor is non-null
        // here.
        AppSettings.setVendor(MoreObjects.firstNonNull(vendor, ""));

        // The VendorChangedEvent is posted only after the field and settings are updated, so
        // listeners read the new value.
        Application.post(new VendorChangedEvent(this.vendor));
    }

    public String[] getVendors() {
        return vendors;
    }

    /**
     * vendor is never null, because both the field initializer and setVendor replace null with
     * ALL_VENDORS.
     */
    public String getVendorOrNull() {
        return vendor.equals(ALL_VENDORS) ? null : vendor;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Runs once, since unregistering first stops later ActivityHolder events from repeating the
     * request.
     */
    @Subscribe
    public synchronized void onInitEvent(ActivityHolder activityHolder) {

        Application.unregister(this);

        Request vendorsRequest = new Request.Builder()
                .url("https://fuelprices.example/api/v1/vendors")
                .tag(VendorSelector.class.getSimpleName())
                .build();

        ListenableFuture<FuelType[]> brandsTask = Application.getInstance(RequestManager.class)
                .request(vendorsRequest, FuelType[].class);

        Futures.addCallback(brandsTask, new FutureCallback<FuelType[]>() {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(FuelType[] fuelTypes) {

                // Each FuelType becomes its toString label, and the labels are then sorted. For
                // example, fetched C, A, B become the cache A, B, C and the list of the
                // all-vendors label followed by A, B, C.
                String[] newVendors = Iterables.toArray(Iterables.transform(Lists.newArrayList(fuelTypes), new Function<FuelType, String>() {
                    @Override
                    public String apply(FuelType fuelType) {
                        return fuelType.toString();
                    }
                }), String.class);

                Arrays.sort(newVendors);

                // The cache is stored without the all-vendors entry, matching how the field
                // initializer prepends it.
                AppSettings.setVendorCache(newVendors);

                newVendors = Iterables.toArray(Lists.asList(ALL_VENDORS, newVendors), String.class);

                // Skips the assignment when the list is unchanged; a dialog that is already open
                // keeps the array it was given.
                if (Arrays.equals(newVendors, vendors)) return;

                vendors = newVendors;
            }
        });
    }
}
