/*
 * Robolectric tests of the asset screens. Each test logs in through Portal, opens a screen, sets
 * criteria and taps Search. It then waits until the result table reaches an expected row count and
 * compares column 1 of every row, joined by commas. Row 0 is always the "Asset ID" header, so
 * three rows mean two assets. Other tests check that tapping a data row opens SelectedAssetDetails
 * with that asset's fields. They also cover the user's own assets listed without a form, and a
 * Wi-Fi-only device fetching asset types the screen lacks.
 */
package com.torrirex.GCC;

import static com.torrirex.GCC.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The I.T. asset enquiry and one asset's details; the user's own I.T. assets. */
@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    @Before
    public void startPortal() {
        Portal.start();
    }

    /**
     * Row 0 is the header; column 1 holds the Asset ID and column 6 the staff entry.
     */
    private static TextView cell(TableLayout table, int row, int column) {
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    /** Taps Search and returns the Asset IDs of the table once the answer has filled it. */
    private static String search(AssetEnquiry screen, int rows) {
        TableLayout table = (TableLayout) screen.findViewById(R.id.Asset_Enq_table);
        screen.findViewById(R.id.asset_submit).performClick();
        // The row count includes the header; for example, rows 3 means header plus two assets,
        // giving "Asset ID,5001,5003".
        assertTrue(Portal.until(() -> table.getChildCount() == rows));
        return assetIds(table);
    }

    private static String assetIds(TableLayout table) {
        StringBuilder ids = new StringBuilder();
        for (int row = 0; row < table.getChildCount(); row++) {
            // A comma goes between cells only, so three rows give "a,b,c" with no trailing comma.
            ids.append(cell(table, row, 1).getText()).append(row + 1 < table.getChildCount() ? "," : "");
        }
        return ids.toString();
    }

    private static AssetEnquiry openEnquiry() {
        return Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "I.T. Asset Enquiry");
    }

    @Test
    public void searchListsTheMatchingAssetsAndAnAssetIdOpensItsDetails() {
        AssetEnquiry screen = openEnquiry();
        Spinner type = (Spinner) screen.findViewById(R.id.asset_type);
        // Selects Laptop by its index in the loaded type names. Idling the main looper lets the
        // spinner's selection callback run before Search is tapped.
        type.setSelection(Arrays.asList(Dummy_SideMenu.assetTypeNames).indexOf("Laptop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asset ID,5001,5003", search(screen, 3));
        TableLayout table = (TableLayout) screen.findViewById(R.id.Asset_Enq_table);
        assertEquals("Laptop- [ProBook 450]", cell(table, 1, 2).getText().toString());
        assertEquals("100101 - RAJESH NAIR", cell(table, 1, 6).getText().toString());

        cell(table, 0, 1).performClick();
        // Tapping the header row's ID starts no activity; only data rows open details.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        cell(table, 2, 1).performClick();
        SelectedAssetDetails details = Portal.next(screen);
        assertEquals("5003", text(details, R.id.selected_asset_id));
        assertEquals("Laptop- [ThinkPad T14]", text(details, R.id.selected_asset_desc));
        assertEquals("Notebook", text(details, R.id.selected_asset_sub_type));
        assertEquals("SN-LT-5003", text(details, R.id.selected_asset_serial_no));
    }

    @Test
    public void staffAndJobSuggestionsAndTheScrapBoxNarrowTheSearch() {
        AssetEnquiry screen = openEnquiry();
        AutoCompleteTextView staff = (AutoCompleteTextView) screen.findViewById(R.id.asset_staff);
        // A staff criterion of employee 100101 narrows the list to asset 5001. Ticking the scrap
        // box then adds 5006 to the same search.
        StaffTest.pickSuggestion(staff, "100101", 1, "100101 - RAJESH NAIR");
        assertEquals("Asset ID,5001", search(screen, 2));
        screen.findViewById(R.id.scrap_checkbox).performClick();
        assertEquals("Asset ID,5001,5006", search(screen, 3));

        // The staff field is cleared so the job code J2001 alone decides the result: 5003 and
        // 5007.
        staff.setText("");
        StaffTest.pickSuggestion((AutoCompleteTextView) screen.findViewById(R.id.asset_jobcode), "J2001", 1, "J2001 - West Bay Office");
        assertEquals("Asset ID,5003,5007", search(screen, 3));
    }

    @Test
    public void noCriterionAsksForDataAndASearchMatchingNothingShowsOnlyTheHeader() {
        AssetEnquiry screen = openEnquiry();
        screen.findViewById(R.id.asset_submit).performClick();
        assertEquals("Enter valid data for search!", Portal.message());
        // Search with no criterion is refused before any request, and the table stays empty,
        // without even a header.
        assertEquals(0, ((TableLayout) screen.findViewById(R.id.Asset_Enq_table)).getChildCount());

        ((TextView) screen.findViewById(R.id.asset_id)).setText("9999");
        // A search that matches nothing still draws the header, so one row with "Asset ID".
        assertEquals("Asset ID", search(screen, 1));
    }

    @Test
    public void myAssetsListTheUsersOwnAssetsAndOpenTheirDetails() {
        // Logs in as a staff user. ITAssets asks for that user's assets on its own, so only header
        // plus 5001 appear.
        MainActivity home = Portal.home("gccstaff", "Staff#2026");
        home.findViewById(R.id.dash_board_ITAssets_button).performClick();
        ITAssets screen = Portal.next(home);
        assertEquals(View.GONE, screen.findViewById(R.id.asset_search_form).getVisibility());
        TableLayout table = (TableLayout) screen.findViewById(R.id.Asset_Enq_table);
        assertTrue(Portal.until(() -> table.getChildCount() == 2));
        assertEquals("Asset ID,5001", assetIds(table));
        assertEquals("100101 - RAJESH NAIR", cell(table, 1, 6).getText().toString());

        cell(table, 1, 1).performClick();
        assertEquals("SN-LT-5001", text(Portal.next(screen), R.id.selected_asset_serial_no));
    }

    @Test
    public void aWifiOnlyDeviceLoadsTheAssetTypesTheScreenLacksAndSearches() {
        Portal.wifiOnly();
        // Clearing the cached type names makes the screen fetch them over Wi-Fi. Opening it
        // directly with no menu means the spinner gets an adapter only after that answer.
        Dummy_SideMenu.assetTypeNames = null;
        AssetEnquiry screen = Robolectric.buildActivity(AssetEnquiry.class).setup().get();
        Spinner type = (Spinner) screen.findViewById(R.id.asset_type);
        assertTrue(Portal.until(() -> type.getAdapter() != null));
        type.setSelection(Arrays.asList(Dummy_SideMenu.assetTypeNames).indexOf("Laptop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asset ID,5001,5003", search(screen, 3));
    }
}
