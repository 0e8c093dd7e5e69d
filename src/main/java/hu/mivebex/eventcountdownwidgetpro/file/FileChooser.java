/*
 * Lists the plain files of the app's external files folder, sorted by path, and returns the tapped
 * one to the caller. The result is a FileData under "selectedFileData" with RESULT_OK, after which
 * the activity finishes.
 */
package hu.mivebex.eventcountdownwidgetpro.file;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the files of the app's external files folder, where Configure exports. A tap returns the
 * chosen file under "selectedFileData".
 */
public class FileChooser extends ListActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<FileData> files = new ArrayList<FileData>();
		// listFiles gives null when the folder can't be listed; the list then stays empty.
		File[] list = getExternalFilesDir(null).listFiles();
		if (list != null) {
			Arrays.sort(list);
			// Folders are skipped, so only files can be chosen.
			for (File f : list)
				if (f.isFile())
					files.add(new FileData(f.getName()));
		}

		setListAdapter(new ArrayAdapter<FileData>(this, android.R.layout.simple_list_item_1, files));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent resultIntent = new Intent();
				// The adapter item is the FileData built above, and being Serializable it can
				// travel in the Intent.
				resultIntent.putExtra("selectedFileData", (FileData) getListAdapter().getItem(position));
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
	}
}
