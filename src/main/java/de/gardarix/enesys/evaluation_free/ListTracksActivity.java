/*
 * Lists stored track files and works in one of two ways, depending on how the screen was launched.
 * After a plain start, tapping a row opens that track in ShowTrackActivity, and a long press
 * starts an action mode whose handled action deletes the track. When another activity starts it
 * for a result, rows become checkable and a button shows how many are checked. Confirming a
 * temperature choice then returns the checked names together with that choice. A background
 * DoFileUpdate builds the CsvFileAdapter and keeps it in csvFileAdapter, which is saved across
 * recreation so that later loads reuse it instead of reading the files again.
 */
package de.gardarix.enesys.evaluation_free;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListTracksActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback, View.OnClickListener {

	private final String TAG = "ListTracksActivity";
	ListView listView;
	/**
	 * Name of the row last tapped or long-pressed; the delete action removes the files with this
	 * name.
	 */
	String selected;
	/**
	 * True only when another activity started this one for a result. It switches the screen
	 * between browsing and multi-select, and it decides the menu and the title.
	 */
	boolean shouldReturnResult;
	/**
	 * Non-null while the delete action mode is shown; taps and long presses check it first.
	 */
	ActionMode actionMode;
	Button startButton;
    /**
     * Index of the chosen item in the two-item temperature list. It is kept between dialog
     * openings as the preselected item and is returned as an extra.
     */
    int tempCondition = 0;
    /**
     * Names of the checked rows, filled when the start button is pressed and sent back by
     * returnToEvaluation.
     */
    String[] checkedArray;
	/**
	 * Loaded adapter; null means the next DoFileUpdate must read the track files again.
	 */
	CsvFileAdapter csvFileAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_tracks);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

		listView = (ListView) findViewById(R.id.track_list);
        startButton = (Button) findViewById(R.id.track_list_button);

		// getCallingActivity is non-null only after a start through startActivityForResult, so a
		// plain start shows no button and no check marks.
		if (getCallingActivity() == null) {
            startButton.setVisibility(View.GONE);
			shouldReturnResult = false;
			Log.d(TAG, "calling == null");
		} else if (getCallingActivity().equals(getComponentName())) {
            startButton.setVisibility(View.GONE);
			shouldReturnResult = false;
			Log.d(TAG, "calling != null && calling == coponentname");
		} else {
            startButton.setVisibility(View.VISIBLE);
            startButton.setOnClickListener(this);
			shouldReturnResult = true;
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            showDialog();
			Log.d(TAG, "calling != null && calling != componetname");
		}
		// Restoring the saved adapter before updateFileList lets doInBackground reuse it and skip
		// reading the track files.
		if (savedInstanceState != null && savedInstanceState.getSerializable("adapter") != null) {
			csvFileAdapter = (CsvFileAdapter) savedInstanceState.getSerializable("adapter");
			Log.d(TAG, "Adapter aus savedInstanceState geladen...");
		}
		updateFileList();
	}

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_track_dialog_title);
        builder.setMessage(R.string.choose_track_dialog_message);
        builder.setPositiveButton(R.string.btn_ok, null);
		AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list gets its adapter only after a load has finished, so nothing is saved while
		// loading is still running.
		if (listView.getAdapter() != null)
			outState.putSerializable("adapter", csvFileAdapter);
	}

	public void updateFileList() {
		DoFileUpdate doFileUpdate = new DoFileUpdate();
		doFileUpdate.execute();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		if (shouldReturnResult)
			getMenuInflater().inflate(R.menu.menu_list_tracks, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean cons = true;
		switch (item.getItemId()) {
		case R.id.list_tracks_menu_check_all:
			for (int i = 0; i < listView.getCount(); i++) {
				listView.setItemChecked(i, true);
			}
            // Checking rows in code fires no click callback, so the count on the button is
            // refreshed here.
            updateButtonText();
			break;
		default:
			cons = super.onOptionsItemSelected(item);
		}
		return cons;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick()");
		// There are three cases. A tap in browse mode opens the track. Any tap during the action
		// mode ends that mode. A tap in selection mode has already toggled the check before this
		// call, so only the count is refreshed.
		if (actionMode == null && !shouldReturnResult) {
			selected = (String) parent.getItemAtPosition(position);
			Intent intent = new Intent(this, ShowTrackActivity.class);
			intent.putExtra("selected", selected);
			startActivity(intent);
		} else if (actionMode != null) {
			actionMode.finish();
		} else if (actionMode == null && shouldReturnResult) {
			Log.d(TAG, "item at " + position + " is checked == " + listView.isItemChecked(position));
            updateButtonText();
		}
	}

    /**
     * The label joins the checked count, a first text piece, the total and a second piece; with 2
     * of 5 rows checked it reads "2" + part1 + "5" + part2.
     */
    private void updateButtonText() {
        if (startButton != null) {
            int checkedCount = 0;
            for (int i = 0; i < listView.getCount(); i++) {
                if (listView.isItemChecked(i))
                    checkedCount++;
            }
            String tracksAvailable1 = getResources().getString(R.string.button_start_evaluation_part1);
            String tracksAvailable2 = getResources().getString(R.string.button_start_evaluation_part2);
            startButton.setText("" + checkedCount + tracksAvailable1 + listView.getCount() + tracksAvailable2);
        }
    }

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean cons = false;
		// Only one action mode exists at a time; a long press during one is not consumed.
		if (actionMode == null) {
			selected = (String) parent.getItemAtPosition(position);
			actionMode = startSupportActionMode(this);
			view.setSelected(true);
			cons = true;
		}
		return cons;
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.track_list_button) {
            List<String> checkedReminder = new ArrayList<>();
            for (int i = 0; i < listView.getCount(); i++) {
                if (listView.isItemChecked(i)) {
                    checkedReminder.add((String) listView.getItemAtPosition(i));
                    Log.d(TAG, (String) listView.getItemAtPosition(i));
                }
            }
            checkedArray = checkedReminder.toArray(new String[checkedReminder.size()]);
            // An empty selection shows a hint instead of the temperature dialog, so no result is
            // returned without tracks.
            if (checkedArray.length != 0) {
                showTempDialog();
            } else
                Toast.makeText(this, R.string.toast_choose_track_hint, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets RESULT_OK with the extras "checkedArray" and "tempCondition", then closes the screen.
     */
    public void returnToEvaluation() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("checkedArray", checkedArray);
        returnIntent.putExtra("tempCondition", tempCondition);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void showTempDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_choose_temp_cond_title);

        builder.setNeutralButton("?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AlertDialog.Builder infobox = new AlertDialog.Builder(ListTracksActivity.this);
                infobox.setTitle("?");
                infobox.setMessage(R.string.dialog_choose_temp_cond_message);
                infobox.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                infobox.create().show();
            }
        });

        String [] tempCond = {getResources().getString(R.string.dialog_choose_temp_cond_warm), getResources().getString(R.string.dialog_choose_temp_cond_cold)};
        // Picking an item only stores its index. Only the positive button sends the result, and
        // cancel keeps the stored index for the next opening.
        builder.setSingleChoiceItems(tempCond, tempCondition, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                tempCondition = id;
            }
        });

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                returnToEvaluation();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        final Dialog dialog = builder.create();
        dialog.show();
    }

	/**
	 * Loads or reuses the adapter off the main thread and reports progress in the title. When it
	 * finishes, it installs the adapter and listeners, or closes the screen if there are no
	 * tracks.
	 */
	private class DoFileUpdate extends AsyncTask<Void, String, CsvFileAdapter> implements CsvFileAdapter.OnLoadingFileListener {

		CsvFileAdapter adapter;
		List<String> list;

		@Override
		protected CsvFileAdapter doInBackground(Void... params) {
			CsvFileAdapter loadedAdapter = null;
			// A cached adapter is returned as it is, so the file listing and the progress updates
			// are skipped.
			if (csvFileAdapter != null) {
				loadedAdapter = csvFileAdapter;
			} else {
				list = CsvFileManager.getAllCsvFiles();
				if (list.size() > 0) {
					Collections.sort(list, new Comparator<String>() {

						// Builds the sort key from the underscore-separated name fields in the
						// order 2, 1, 0, 3, 4, 5, so a name a_b_c_d_e_f compares as "cbadef".
						// Every name needs at least six fields, or the array index throws.
						public int compare(String lhs, String rhs) {
							String[] spltLeft = lhs.split("_");
							String[] spltRight = rhs.split("_");
							String leftCompare = spltLeft[2] + spltLeft[1] + spltLeft[0] + spltLeft[3] + spltLeft[4] + spltLeft[5];
							String rightCompare = spltRight[2] + spltRight[1] + spltRight[0] + spltRight[3] + spltRight[4] + spltRight[5];
							return leftCompare.compareTo(rightCompare);
						}
					});
					adapter = new CsvFileAdapter(ListTracksActivity.this, this, list);
					loadedAdapter = adapter;
				}
			}
			return loadedAdapter;
		}

		@Override
		public void onFileWasLoaded(int currentFile) {
			String loadingTracks = getResources().getString(R.string.progress_loading_tracks);
			String tracksAvailable1 = getResources().getString(R.string.button_start_evaluation_part1);
			loadingTracks += "" + (currentFile + 1) + tracksAvailable1 + list.size();
			publishProgress(loadingTracks);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			setTitle(values[0]);
		}

		@Override
		protected void onPostExecute(CsvFileAdapter result) {
			super.onPostExecute(result);
			// A null result means no track files were found.
			if (result != null) {
				listView.setAdapter(result);
				// Listeners are attached only once the adapter is set, so taps never reach a list
				// that is still loading.
				listView.setOnItemClickListener(ListTracksActivity.this);
				listView.setOnItemLongClickListener(ListTracksActivity.this);
                if (shouldReturnResult)
					setTitle(R.string.toggle_title_list_tracks_b);
				else
					setTitle(R.string.toggle_title_list_tracks_a);
                getSupportActionBar().setIcon(R.mipmap.actionbar_logo_show);
				// Caching the result lets onSaveInstanceState store it and a later update reuse
				// it.
				csvFileAdapter = result;
			} else {
				Toast.makeText(ListTracksActivity.this, R.string.error_no_tracks, Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_list_tracks_context, menu);
		return true;
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework that the menu was not changed.
		return false;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean cons = false;
		switch (item.getItemId()) {
		case R.id.list_tracks_menu_item_delete:
			// Deletes the track file and the accel file of the same name, then clears the cache so
			// the reload reads the remaining files from storage.
			CsvFileManager.deleteFile(selected);
			AccelFileManager.deleteFile(selected);
			csvFileAdapter = null;
			updateFileList();
			mode.finish();
			cons = true;
			break;
		}
		return cons;
	}

	public void onDestroyActionMode(ActionMode mode) {
		Log.d(TAG, "onDestroyActionMode");
		actionMode = null;
		// In selection mode clearChoices also unchecks every row, so the button count is
		// recomputed afterwards.
		listView.clearChoices();
		if (csvFileAdapter != null)
			csvFileAdapter.notifyDataSetChanged();
        updateButtonText();
	}
}
