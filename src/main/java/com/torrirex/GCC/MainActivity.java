/*
 * Main screen after login: a toolbar, an expandable navigation drawer and dashboard tiles. The
 * side menu uses headers from Dummy_SideMenu.mainMenuNames and children from SideMenuMapBuilder; a
 * child's label text picks the activity to open. The dashboard shows a tile only when its label
 * appears in Dummy_SideMenu.menuChildLists, and greets the user with "emp_name" from "PREFS". The
 * payslip screen depends on "CompanyID" and "empFlagString", which login stored.
 */
package com.torrirex.GCC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ExpandableListView sideMenuList;
    private ExpandableListAdapter menuAdapter;
    private List<String> menuHeaders;
    private HashMap<String, List<String>> menuChildItems;
    private ActionBarDrawerToggle drawerToggle;
    private ImageButton logoutButton;
    private ImageButton profileButton;
    private ImageButton payslipButton;
    private ImageButton complaintButton;
    private ImageButton itAssetsButton;
    private TextView usernameText;

    /**
     * Capitalises the first letter of each space-separated word and lowercases the rest. "HELLO
     * WORLD" gives "Hello" (4 of 11 chars, so a space is added), then "World" reaches 11 and no
     * trailing space is added. Null returns null; "" returns "".
     */
    private String toTitleCase(String str) {

        if (str == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(str.length());
        String arr[] = str.split(" ");
        for (String st : arr) {
            if (!st.isEmpty()) {
                builder.append(st.substring(0, 1).toUpperCase());
                builder.append(st.substring(1).toLowerCase());
            }
            // A space is added after each piece until the output length equals the input length,
            // which keeps runs of spaces. " ab" becomes " Ab" because the leading empty piece
            // still adds its space.
            if (builder.length() != str.length())
                builder.append(" ");
        }


        return builder.toString();
    }

    /**
     * Starts the activity without finishing this one, so back returns here.
     */
    private void openScreen(Class activity) {
        startActivity(new Intent(MainActivity.this, activity));
    }

    private void setupDashboard() {
        RelativeLayout profileLayout, payslipLayout, complaintLayout, itAssetsLayout;

        profileButton = (ImageButton) findViewById(R.id.dash_board_edit_profile_button);
        payslipButton = (ImageButton) findViewById(R.id.dash_board_payslip_button);
        complaintButton = (ImageButton) findViewById(R.id.dash_board_complaint_register_button);
        itAssetsButton = (ImageButton) findViewById(R.id.dash_board_ITAssets_button);
        itAssetsLayout = (RelativeLayout) findViewById(R.id.r4);
        complaintLayout = (RelativeLayout) findViewById(R.id.r3);
        payslipLayout = (RelativeLayout) findViewById(R.id.r2);
        profileLayout = (RelativeLayout) findViewById(R.id.r1);

        // Only sets tiles VISIBLE and never hides them, so a tile whose label is absent from
        // menuChildLists keeps its layout default. Matching ignores case.
        for (int i = 0; i < Dummy_SideMenu.menuChildLists.size(); i++) {
            for (int j = 0; j < Dummy_SideMenu.menuChildLists.get(i).size(); j++) {
                if (Dummy_SideMenu.menuChildLists.get(i).get(j).toString().equalsIgnoreCase("User Profile")) {
                    profileLayout.setVisibility(View.VISIBLE);
                } else if (Dummy_SideMenu.menuChildLists.get(i).get(j).toString().equalsIgnoreCase("ePayslip")) {
                    payslipLayout.setVisibility(View.VISIBLE);
                } else if (Dummy_SideMenu.menuChildLists.get(i).get(j).toString().equalsIgnoreCase("I.T. Complaint Registration")) {
                    complaintLayout.setVisibility(View.VISIBLE);
                } else if (Dummy_SideMenu.menuChildLists.get(i).get(j).toString().equalsIgnoreCase("I.T. Assets")) {
                    itAssetsLayout.setVisibility(View.VISIBLE);
                }
            }
        }


        profileButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScreen(UserProfile.class);
                    }
                });

        itAssetsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScreen(ITAssets.class);
                    }
                });

        payslipButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPayslip();
                    }
                });

        complaintButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScreen(ComplaintRegisterByUser.class);
                    }
                });

        usernameText = (TextView) findViewById(R.id.username_txt);
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // Defaults to "" if login never stored a name; toTitleCase then returns "".
        String userName = sharedPreferences.getString("emp_name", "");
        userName = toTitleCase(userName);
        usernameText.setText(userName);
    }

    private void setupSideMenu() {
        // menuHeaders is copied into a new list, so later changes to Dummy_SideMenu.mainMenuNames
        // do not reach the adapter. Child lookups index the map by header text, so every header
        // needs a key in the map.
        menuChildItems = SideMenuMapBuilder.buildSideMenuMap();
        menuHeaders = new ArrayList<>(Dummy_SideMenu.mainMenuNames);
        menuAdapter = new ExpandableMenuAdapter(this, menuHeaders, menuChildItems);
        sideMenuList.setAdapter(menuAdapter);


        sideMenuList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing or expanding a group shows its header text as the toolbar title.
                getSupportActionBar().setTitle(menuHeaders.get(groupPosition));
            }
        });

        sideMenuList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                String menuHeaderTitle = menuHeaders.get(groupPosition);
                getSupportActionBar().setTitle(menuHeaderTitle);
            }
        });

        sideMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The map entry for the tapped header is indexed by childPosition. A header with
                // no map entry would give a NullPointerException here.
                String selectedItem = menuChildItems.get(
                        menuHeaders.get(groupPosition)).get(childPosition);
                getSupportActionBar().setTitle(selectedItem);

                // Labels are matched exactly and case-sensitively here, unlike the dashboard scan.
                // A label not listed only changes the title and closes the drawer.
                if (selectedItem.equals("User Profile")) {
                    openScreen(UserProfile.class);
                } else if (selectedItem.equals("I.T. Assets")) {
                    openScreen(ITAssets.class);
                } else if (selectedItem.equals("ePayslip")) {
                    openPayslip();
                } else if (selectedItem.equals("I.T. Complaint Registration")) {
                    openScreen(ComplaintRegisterByUser.class);
                } else if (selectedItem.equals("I.T. Complaint Registration(A)")) {
                    openScreen(ComplaintRegisterByAdmin.class);
                } else if (selectedItem.equals("I.T. Registered Complaints")) {
                    openScreen(RegisteredComplaintsByUser.class);
                } else if (selectedItem.equals("I.T. Registered Complaints(A)")) {
                    openScreen(RegisteredComplaintsByAdmin.class);
                } else if (selectedItem.equals("About")) {
                    openScreen(AboutGccPortal.class);
                } else if (selectedItem.equals("Change Password")) {
                    openScreen(ChangePassword.class);
                } else if (selectedItem.equals("Employee Information")) {
                    openScreen(EmployeeInformation.class);
                } else if (selectedItem.equals("Approve New User")) {
                    openScreen(ApproveNewUser.class);
                } else if (selectedItem.equals("I.T. Asset Enquiry")) {
                    openScreen(AssetEnquiry.class);
                } else if (selectedItem.equals("Tickets Assigned to I.T. Engineer")) {
                    openScreen(TicketsAssignedToEngineer.class);
                }

                drawerLayout.closeDrawer(Gravity.START);

                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    private void setupDrawerToggle() {

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidating rebuilds the options menu each time the drawer opens or closes.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle is registered as the drawer's listener, so its open and closed callbacks
        // fire.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void openPayslip() {

        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        String companyId = sharedPreferences.getString("CompanyID", "");
        String empType = sharedPreferences.getString("empFlagString", "");
        Intent payslipIntent;

        // Two choices, each based on a flag being "1": "CompanyID" picks the GCC or HUS family and
        // "empFlagString" picks Staff or Employee. For example CompanyID "1" with flag "0" opens
        // GCCEmployeePayslip. Missing values ("") fall through to HUSEmployeePayslip.
        if (companyId.equalsIgnoreCase("1")) {
            if (empType.equalsIgnoreCase("1")) {
                payslipIntent = new Intent(getApplicationContext(), GCCStaffPayslip.class);
            } else {
                payslipIntent = new Intent(getApplicationContext(), GCCEmployeePayslip.class);
            }
        } else {
            if (empType.equalsIgnoreCase("1")) {
                payslipIntent = new Intent(getApplicationContext(), HUSStaffPayslip.class);
            } else {
                payslipIntent = new Intent(getApplicationContext(), HUSEmployeePayslip.class);
            }
        }
        // The period list from Dummy_SideMenu is passed under the extra name "key"; the payslip
        // screens read it by that name.
        payslipIntent.putStringArrayListExtra("key", Dummy_SideMenu.payMonths);
        startActivity(payslipIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses drawerToggle, which onCreate always creates before any configuration change can
        // arrive.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Resets the shared login counter once the user reaches this screen.
        Login.loginAttemptCount = 0;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawable_layout);

        sideMenuList = (ExpandableListView) findViewById(R.id.navList);
        // We call this before adding our menu items to the list.
        // This way, our header will be inserted into the ListView
        // before we set the adapter. If we do this afterwards, we
        // will need to call notifyDataSetChanged() on our adapter.
        View header = getLayoutInflater().inflate(R.layout.nav_header, null, false);
        sideMenuList.addHeaderView(header);

        // Logout only asks for confirmation here; MessageDialog.showConfirmDialog handles the
        // rest.
        logoutButton = (ImageButton) findViewById(R.id.side_menu_logout_btn);
        logoutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.showConfirmDialog(MainActivity.this, "Are you want to logout?", R.drawable.logout);
                    }
                });

        // The side menu must be built after the header view is added. setupDrawerToggle must run
        // before onPostCreate and onOptionsItemSelected use drawerToggle.
        setupSideMenu();
        setupDrawerToggle();
        setupDashboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes the home/up button to open or close the drawer; other items go
            // to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
}
