/*
 * Shows a searchable list of dictionary records from the local database, each row with a
 * paragraph, its text and a fee or fee range. onCreate opens the JDBWorks helper, loads the
 * records with an empty filter and binds the inner adapter. The adapter reads the shared records
 * field on every call, so each edit in the search box only has to replace that field and notify
 * the adapter. The helper stays open from onCreate to onDestroy, and analytics sessions are opened
 * in onStart and closed in onStop.
 */
package ua.com.zalvolin.autoplustv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import ua.com.zalvolin.autoplus.db.DictionaryRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;

/**
 * Справочник штрафов: статьи с текстом и размером штрафа, поиск по тексту статьи
 */
public class FinesDictionary extends SherlockActivity implements TextWatcher {

	/**
	 * Opened in onCreate and closed in onDestroy; afterTextChanged queries it, so it has to stay
	 * open while the search box can still change.
	 */
	JDBWorks dbhlp;
	/**
	 * Current result list, which the adapter reads directly instead of keeping its own copy;
	 * assigning a new list and calling notifyDataSetChanged is enough to refresh the rows.
	 */
	ArrayList<DictionaryRecord> records;
	DictionaryAdapter adapter;
	Typeface tf;
	Typeface tfBold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fines_dictionary);
		setTitle(R.string.dictionary_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		tfBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

		dbhlp = new JDBWorks(this);
		dbhlp.Open();
		// An empty filter is passed so the list starts filled before any search text is typed.
		records = dbhlp.GetDictionaries("");

		adapter = new DictionaryAdapter();
		((ListView) findViewById(R.id.dictList)).setAdapter(adapter);

		EditText search = (EditText) findViewById(R.id.dictSearch);
		search.setTypeface(tf);
		search.addTextChangedListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		String apikey = getString(R.string.flurry_api_key);
		FlurryAgent.onStartSession(this, apikey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbhlp.Close();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit, deletions included, so clearing the box passes an empty string to
		// SearchDictionary.
		records = dbhlp.SearchDictionary(s.toString());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Returns true for every item, not only home, so no selection is passed on further.
		return true;
	}

	class DictionaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return records.get(position).iId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DictionaryRecord record = records.get(position);
			View v = getLayoutInflater().inflate(R.layout.dictionary_item, parent, false);
			TextView paragraph = (TextView) v.findViewById(R.id.dictParagraph);
			paragraph.setTypeface(tfBold);
			paragraph.setText(record.sParagraph);
			TextView text = (TextView) v.findViewById(R.id.dictText);
			text.setTypeface(tf);
			text.setText(record.sText);
			TextView fee = (TextView) v.findViewById(R.id.dictFee);
			fee.setTypeface(tf);
			// Equal bounds use the single-amount string: min 340 and max 340 shows one number,
			// while 340 and 510 uses the range string with both numbers.
			if (record.iFeeMin == record.iFeeMax)
				fee.setText(getString(R.string.dictionary_fee_one, record.iFeeMin));
			else
				fee.setText(getString(R.string.dictionary_fee, record.iFeeMin, record.iFeeMax));
			return v;
		}
	}
}
