/*
 * Shows one car's insurance records split into three swipe-to-dismiss lists with a running total,
 * and gates adding records behind an in-app purchase. onCreate reads the car passed under "auto"
 * and opens the database helper. It sorts the car's records by comparing their dates with today
 * and binds each group to an InsuranceAdapter wrapped in a SwipeDismissAdapter. onResume repeats
 * that load so changes made in NewInsurance appear on return. Billing setup starts in onCreate and
 * then queries the inventory, and onActivityResult must forward results to the helper for a
 * purchase flow to finish.
 */
package ua.com.zalvolin.autoplustv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.util.ArrayList;
import java.util.Date;

import ua.com.zalvolin.autoplus.adapters.InsuranceAdapter;
import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.utils.PreferenceHelper;
import ua.com.zalvolin.billing.IabHelper;
import ua.com.zalvolin.billing.IabResult;
import ua.com.zalvolin.billing.Inventory;
import ua.com.zalvolin.billing.Purchase;

public class InsuranceActivity extends SherlockActivity implements AdapterView.OnItemClickListener, OnDismissCallback {
    /**
     * Views for the three groups. onCreate registers this activity as their click listener, and
     * onResume only re-fetches the same views, so those listeners persist.
     */
    ListView currentInsList;
    ListView oldInsuranceList;
    ListView newInsuranceList;

    /**
     * Opened in onCreate and closed in onDestroy; every query and count in this class relies on it
     * being open in between.
     */
    JDBWorks dbhlp;

    /**
     * Car received through the "auto" extra; its iId filters the record query, and it is passed on
     * to NewInsurance when adding or editing.
     */
    CarData SelectedCar;

    Context _context;

    /**
     * Backing adapters for each list. onDismiss removes rows from these directly and then rebinds
     * them, so each must stay the one attached to its list.
     */
    InsuranceAdapter currentRecordAdapter;
    InsuranceAdapter oldRecordAdapter;
    InsuranceAdapter newRecordAdapter;

    /**
     * Empty until onCreate loads the product id from resources. The billing listeners compare
     * against it, so they depend on onCreate having run first.
     */
    String SKU_ADS_DISABLE = "";

    IabHelper mHelper;
    static final int RC_REQUEST = 10001; // request code for the purchase flow
	
	
	/**
	 * Applies Roboto typefaces from assets to the title, section labels and total. Each view is
	 * null-checked, so a layout lacking one is skipped. Called from onCreate and again from
	 * onResume, and it loads the four fonts on each call.
	 */
	private void SetCustomFonts() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface tfCond = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        TextView InsuranceTitle = (TextView) findViewById(R.id.InsuranceTitle);
        if (InsuranceTitle != null)
            InsuranceTitle.setTypeface(tf);

        TextView currentInsText = (TextView) findViewById(R.id.currentInsText);
        if (currentInsText != null)
            currentInsText.setTypeface(tfBold);

        TextView oldInsText = (TextView) findViewById(R.id.oldInsText);
        if (oldInsText != null)
            oldInsText.setTypeface(tfBold);

        TextView tvSum = (TextView) findViewById(R.id.moneyField);
        if (tvSum != null)
            tvSum.setTypeface(tfCond);

        TextView moneyText = (TextView) findViewById(R.id.moneyText);
        if (moneyText != null)
            moneyText.setTypeface(tfLight);

    }

    /**
     * Initialization
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.insurance_activity);

        SKU_ADS_DISABLE = this.getString(R.string.IN_APP_PURCHASE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        dbhlp = new JDBWorks(this);
        dbhlp.Open();

        _context = this;

        SelectedCar = (CarData) (getIntent().getSerializableExtra("auto"));
        // Accumulates iReminderPush over every record of the car, whichever list the record falls
        // into; with no records the total shows 0.
        int sum = 0;

        Date date = new Date();
        String query = "cParentCar=" + SelectedCar.iId;
        ArrayList<InsRecord> allRecords = dbhlp.GetIns(query);
        ArrayList<InsRecord> currentRecord = new ArrayList<InsRecord>();
        ArrayList<InsRecord> oldRecord = new ArrayList<InsRecord>();
        ArrayList<InsRecord> newRecord = new ArrayList<InsRecord>();
        for (InsRecord record : allRecords) {
            // Midnight today, built from the deprecated year/month/day fields so the time of day
            // is dropped. after() is strict, so a date equal to today does not count as after it.
            java.sql.Date dtNow = new java.sql.Date(date.getYear(), date.getMonth(), date.getDate());
            // Each record goes to exactly one list: dtLast after today goes to new, otherwise
            // dtWhen after today goes to current, otherwise it goes to old. E.g. dtLast tomorrow
            // goes to new; dtLast yesterday with dtWhen next month goes to current; both on or
            // before today goes to old.
            if (record.dtLast.after(dtNow)) {
                newRecord.add(record);
            } else if (record.dtWhen.after(dtNow)) {
                currentRecord.add(record);
            } else {
                oldRecord.add(record);
            }
            sum += record.iReminderPush;
        }

        LinearLayout llTitle = (LinearLayout) findViewById(R.id.InsuranceTitleBlock);
        if (llTitle != null) {
            // The offer header is shown only when at least one record is in the new group.
            if (newRecord.size() == 0) {
                llTitle.setVisibility(View.GONE);
            } else {
                llTitle.setVisibility(View.VISIBLE);
                // getYear counts from 1900, so adding 1900 gives the calendar year appended to the
                // offer text.
                String title = this.getString(R.string.predlogenie) + (date.getYear() + 1900);
                TextView tv = (TextView) findViewById(R.id.InsuranceTitle);
                tv.setText(title);
            }
        }


        currentInsList = (ListView) findViewById(R.id.currentInsuranceList);
        currentInsList.setOnItemClickListener(this);

        oldInsuranceList = (ListView) findViewById(R.id.oldInsuranceList);
        oldInsuranceList.setOnItemClickListener(this);

        newInsuranceList = (ListView) findViewById(R.id.newInsuranceList);
        newInsuranceList.setOnItemClickListener(this);

        currentRecordAdapter = new InsuranceAdapter(currentRecord, _context);
        // The wrapper reports swipes to onDismiss (this activity), and setAbsListView links it to
        // the list whose rows it dismisses before it is attached.
        SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(currentRecordAdapter, this);
        swipeAdapter.setAbsListView(currentInsList);
        currentInsList.setAdapter(swipeAdapter);

        oldRecordAdapter = new InsuranceAdapter(oldRecord, _context);
        SwipeDismissAdapter oldSwipeAdapter = new SwipeDismissAdapter(oldRecordAdapter, this);
        oldSwipeAdapter.setAbsListView(oldInsuranceList);
        oldInsuranceList.setAdapter(oldSwipeAdapter);

        newRecordAdapter = new InsuranceAdapter(newRecord, _context);
        SwipeDismissAdapter newSwipeAdapter = new SwipeDismissAdapter(newRecordAdapter, this);
        newSwipeAdapter.setAbsListView(newInsuranceList);
        newInsuranceList.setAdapter(newSwipeAdapter);

        // The sum is followed by a space and the short currency suffix; e.g. a sum of 1500 shows
        // as "1500 " plus that suffix.
        TextView tv = (TextView) findViewById(R.id.moneyField);
        String money = sum + " " + this.getString(R.string.currency_short);
        tv.setText(money);

        SetCustomFonts();

        // Started last, after the views are bound. Its results arrive asynchronously through the
        // listeners declared below.
        billingInit();
    }

    /**
     * A Flurry session is opened here and closed in onStop, so each visible period of the screen
     * is one session.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String apikey = this.getString(R.string.flurry_api_key);
        FlurryAgent.onStartSession(this, apikey);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Closes the database connection opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbhlp.Close();
    }

    /**
     * Starts the purchase flow only when the PRO_VERSION flag in FINES_PREFERENCE is false. The
     * result reaches mPurchaseFinishedListener once onActivityResult forwards it. An empty payload
     * is passed, and verifyDeveloperPayload does not check it.
     */
    private void buy() {
        SharedPreferences settings;
        settings = getSharedPreferences("FINES_PREFERENCE", 0);
        Boolean isPro = settings.getBoolean("PRO_VERSION", false);

        if (!isPro) {
            String payload = "";
            mHelper.launchPurchaseFlow(this, SKU_ADS_DISABLE, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }// if (!isPro)
    }

    /**
     * Creates the billing helper with the public key from resources. On successful setup it
     * queries owned items. A failed setup returns silently, so the inventory listener never runs.
     */
    private void billingInit() {
        String base64 = this.getString(R.string.APP_PUBLIC_KEY);

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64);

        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                } else {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });

    }

    /**
     * Records whether the product is owned through PreferenceHelper under DISABLE_ADS. It does not
     * touch the PRO_VERSION flag that buy and the menu read. On a failed query nothing is saved.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        private static final String TAG = "QueryInventoryFinishedListener";

        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");

                // Do we have the ads-disabling purchase?
                Purchase swPurchase = inventory.getPurchase(SKU_ADS_DISABLE);

                // False when the inventory holds no purchase for the product; otherwise the
                // payload check decides, and that check returns true.
                Boolean boughtPro = (swPurchase != null && verifyDeveloperPayload(swPurchase));

                PreferenceHelper.savePurchase(_context, PreferenceHelper.Purchase.DISABLE_ADS, boughtPro);

            }

        }
    };

    /**
     * On a successful purchase of the product, shows a toast and sets PRO_VERSION true in
     * FINES_PREFERENCE, which lifts the record limit in the add-record menu. Failures and other
     * product ids stop after the first log line.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            Log.d("AUTOINAPP", "Purchase finished: " + result + ", purchase: "
                    + purchase);
            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            Log.d("AUTOINAPP", "Purchase successful.");

            if (purchase.getSku().equals(SKU_ADS_DISABLE)) {
                Log.d("AUTOINAPP", "Purchase for disabling ads done. Congratulating user.");
                Toast.makeText(getApplicationContext(), "Purchase for disabling ads done.", Toast.LENGTH_SHORT).show();
                SharedPreferences settings;
                settings = getSharedPreferences("FINES_PREFERENCE", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("PRO_VERSION", true);
                // commit writes synchronously, so the flag is stored before the listener returns.
                editor.commit();
            }
        }
    };

    /**
     * Gives the billing helper the first chance at every result; without this, the purchase
     * launched with RC_REQUEST would never reach mPurchaseFinishedListener. Results the helper
     * does not handle go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("autoplusinapp", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Reads the developer payload of a purchase; every purchase is accepted.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        @SuppressWarnings("unused")
		String payload = p.getDeveloperPayload();

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Up navigation behaves like Back, and the add item opens NewInsurance unless the free limit
     * is reached. Returns true for every item, including ones not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                this.onBackPressed();
                break;
            case R.id.add_insurance:
                Intent newIns = new Intent(this, NewInsurance.class);
                SharedPreferences settings;
                settings = getSharedPreferences("FINES_PREFERENCE", 0);
                Boolean isPro = settings.getBoolean("PRO_VERSION", false);
                // count comes from GetEventCount, and the limit is parsed from the DEMO_LIMIT
                // string, which must hold an integer or parseInt throws. With a limit of 5 and no
                // PRO_VERSION, a count of 5 shows the purchase dialog, while a count of 4 opens
                // the form.
                int count = dbhlp.GetEventCount();
                int limit = Integer.parseInt(this.getString(R.string.DEMO_LIMIT));
                if (count >= limit && !isPro) {
                    String question = this.getString(R.string.demo);
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle("Купить полную версию?");
                    adb.setMessage(question);
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            buy();
                        }
                    });
                    adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    });
                    adb.show();
                } else {
                    newIns.putExtra("auto", SelectedCar);
                    startActivity(newIns);
                }
                break;
        }// switch

        return true;
    }

    /**
     * Reloads and regroups the records exactly as onCreate does, so changes saved in NewInsurance
     * show on return. It also runs right after onCreate, so the first display loads the records
     * twice. The click listeners set in onCreate stay on the same views and are not registered
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Date date = new Date();
        String query = "cParentCar=" + SelectedCar.iId;
        ArrayList<InsRecord> allRecords = dbhlp.GetIns(query);
        ArrayList<InsRecord> currentRecord = new ArrayList<InsRecord>();
        ArrayList<InsRecord> oldRecord = new ArrayList<InsRecord>();
        ArrayList<InsRecord> newRecord = new ArrayList<InsRecord>();
        int sum = 0;
        for (InsRecord record : allRecords) {
            java.sql.Date dtNow = new java.sql.Date(date.getYear(), date.getMonth(), date.getDate());
            if (record.dtLast.after(dtNow)) {
                newRecord.add(record);
            } else if (record.dtWhen.after(dtNow)) {
                currentRecord.add(record);
            } else {
                oldRecord.add(record);
            }
            sum += record.iReminderPush;
        }

        LinearLayout llTitle = (LinearLayout) findViewById(R.id.InsuranceTitleBlock);
        if (llTitle != null) {
            if (newRecord.size() == 0) {
                llTitle.setVisibility(View.GONE);
            } else {
                llTitle.setVisibility(View.VISIBLE);
                String title = this.getString(R.string.predlogenie) + (date.getYear() + 1900);
                TextView tv = (TextView) findViewById(R.id.InsuranceTitle);
                tv.setText(title);
            }
        }


        currentInsList = (ListView) findViewById(R.id.currentInsuranceList);

        oldInsuranceList = (ListView) findViewById(R.id.oldInsuranceList);

        newInsuranceList = (ListView) findViewById(R.id.newInsuranceList);

        // Fresh adapters replace the fields, so onDismiss afterwards edits the lists now on
        // screen.
        currentRecordAdapter = new InsuranceAdapter(currentRecord, _context);
        SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(currentRecordAdapter, this);
        swipeAdapter.setAbsListView(currentInsList);
        currentInsList.setAdapter(swipeAdapter);

        oldRecordAdapter = new InsuranceAdapter(oldRecord, _context);
        SwipeDismissAdapter oldSwipeAdapter = new SwipeDismissAdapter(oldRecordAdapter, this);
        oldSwipeAdapter.setAbsListView(oldInsuranceList);
        oldInsuranceList.setAdapter(oldSwipeAdapter);

        newRecordAdapter = new InsuranceAdapter(newRecord, _context);
        SwipeDismissAdapter newSwipeAdapter = new SwipeDismissAdapter(newRecordAdapter, this);
        newSwipeAdapter.setAbsListView(newInsuranceList);
        newInsuranceList.setAdapter(newSwipeAdapter);

        TextView tv = (TextView) findViewById(R.id.moneyField);
        String money = sum + " " + this.getString(R.string.currency_short);
        tv.setText(money);

        SetCustomFonts();

    }

    /**
     * The insurance_menu resource supplies the add item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.insurance_menu, menu);
        return true;
    }

    /**
     * Opens the clicked insurance record for editing.
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the attached adapter returning InsRecord items. The record is sent
        // with "edit" set, together with the owning car, so NewInsurance opens it for editing.
        InsRecord insurance = (InsRecord) parent.getItemAtPosition(position);
        Intent newIns = new Intent(this, NewInsurance.class);
        newIns.putExtra("auto", SelectedCar);
        newIns.putExtra("edit", true);
        newIns.putExtra("insurance", insurance);
        startActivity(newIns);
    }

    /**
     * asks to confirm deleting swiped items from a list
     *
     * @param listView        - listview to manipulate
     * @param reverseSortedPositions - positions of elements to delete
     */
    @Override
    public void onDismiss(final AbsListView listView, final int[] reverseSortedPositions) {
        Log.i("Auto+", "deleteItem ");
        // Cloned because the dialog is answered after this callback returns; the copy keeps the
        // positions as they were at the swipe.
        final int[] copy = reverseSortedPositions.clone();
        final AbsListView senderList = listView;
        String question = "Вы действительно хотите удалить платеж?";
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Удалить");
        adb.setMessage(question);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Positions arrive in descending order, so removing higher rows first keeps the
                // remaining lower indices valid; e.g. [4, 1] removes row 4, then row 1, with no
                // shift in between. The list is matched by its view id, and its adapter is
                // rewrapped and reattached after each removal so the list redraws.
                for (int position : copy) {
                    if (senderList.getId() == R.id.currentInsuranceList) {
                        currentRecordAdapter.remove(position);
                        SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(currentRecordAdapter, InsuranceActivity.this);
                        swipeAdapter.setAbsListView(currentInsList);
                        currentInsList.setAdapter(swipeAdapter);
                    }
                    if (senderList.getId() == R.id.oldInsuranceList) {
                        oldRecordAdapter.remove(position);
                        SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(oldRecordAdapter, InsuranceActivity.this);
                        swipeAdapter.setAbsListView(oldInsuranceList);
                        oldInsuranceList.setAdapter(swipeAdapter);
                    }
                    if (senderList.getId() == R.id.newInsuranceList) {
                        newRecordAdapter.remove(position);
                        SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(newRecordAdapter, InsuranceActivity.this);
                        swipeAdapter.setAbsListView(newInsuranceList);
                        newInsuranceList.setAdapter(swipeAdapter);
                    }

                }
            }
        });
        adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // restore the swiped rows by re-attaching the adapter
                if (senderList.getId() == R.id.currentInsuranceList) {
                    SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(currentRecordAdapter, InsuranceActivity.this);
                    swipeAdapter.setAbsListView(currentInsList);
                    currentInsList.setAdapter(swipeAdapter);
                }
                if (senderList.getId() == R.id.oldInsuranceList) {
                    SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(oldRecordAdapter, InsuranceActivity.this);
                    swipeAdapter.setAbsListView(oldInsuranceList);
                    oldInsuranceList.setAdapter(swipeAdapter);
                }
                if (senderList.getId() == R.id.newInsuranceList) {
                    SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(newRecordAdapter, InsuranceActivity.this);
                    swipeAdapter.setAbsListView(newInsuranceList);
                    newInsuranceList.setAdapter(swipeAdapter);
                }
            }
        });
        adb.show();
    }
}
