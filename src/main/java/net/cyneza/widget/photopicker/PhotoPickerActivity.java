/*
 * Lets the user pick image files on the device and hands their paths back to the activity or
 * fragment that started it through PhotoPicker. onCreate reads the limit and the GIF flag from the
 * intent, has loadPaths fill mPaths from MediaStore, and lists one file name per path, so list row
 * i is always path i. In multiple mode the ListView keeps the checked state, the click listener
 * holds it to the limit, and updateDone keeps the button in step. finishWith sends the result.
 */
package net.cyneza.widget.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cyneza.common.R;

/**
 * Lists the device's images (MediaStore, newest first) by file name. With a limit of one photo a
 * tap returns it at once; with more, taps check up to the limit and the done button returns them.
 * Back returns RESULT_CANCELED.
 */
public class PhotoPickerActivity extends AppCompatActivity {
    /**
     * Filled only by loadPaths before the adapter is built, and never changed after, so a click
     * position indexes it directly.
     */
    private final List<String> mPaths = new ArrayList<>();
    private ListView mList;
    private Button mDone;
    private int mMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // A count of zero or less becomes 1, so for example setPhotoCount(0) gives the single-tap
        // mode.
        mMaxCount = Math.max(1, getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1));
        loadPaths(getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, true));

        List<String> names = new ArrayList<>();
        for (String path : mPaths) {
            names.add(new File(path).getName());
        }
        mList = (ListView) findViewById(R.id.photo_picker_list);
        mList.setEmptyView(findViewById(R.id.photo_picker_empty));
        mDone = (Button) findViewById(R.id.photo_picker_done);
        boolean single = mMaxCount == 1;
        mList.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMaxCount == 1) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(mPaths.get(position));
                    finishWith(one);
                    return;
                }
                // The ListView toggles the row before this listener runs, so a check that goes
                // past the limit is undone here: with a limit of 3 and 3 checked, a fourth tap
                // makes the count 4, the row is unchecked and the toast shown. Unchecking a row
                // never reaches this branch.
                if (mList.isItemChecked(position) && mList.getCheckedItemCount() > mMaxCount) {
                    mList.setItemChecked(position, false);
                    Toast.makeText(PhotoPickerActivity.this,
                            getString(R.string.photo_picker_max, mMaxCount), Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        mDone.setVisibility(single ? View.GONE : View.VISIBLE);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                // The array can hold false entries for rows that were unchecked, hence
                // checked.get(i); walking by index returns paths in list order, newest first, not
                // in tap order.
                SparseBooleanArray checked = mList.getCheckedItemPositions();
                for (int i = 0; i < mPaths.size(); i++) {
                    if (checked.get(i)) chosen.add(mPaths.get(i));
                }
                finishWith(chosen);
            }
        });
        updateDone();
    }

    private void loadPaths(boolean showGif) {
        // With GIFs hidden, rows whose MIME type is image/gif are dropped through a bound
        // argument; a null selection lists every image.
        String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?";
        String[] args = showGif ? null : new String[]{"image/gif"};
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, args,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves mPaths empty, and the empty view is shown.
        if (c == null) return;
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                // Null or empty paths are skipped, so every listed row has a file name and every
                // returned entry is a non-empty path.
                if (path != null && !path.isEmpty()) mPaths.add(path);
            }
        } finally {
            c.close();
        }
    }

    private void updateDone() {
        int count = mList.getCheckedItemCount();
        // The label gets the checked count and the limit, for example 2 and 5; the button is
        // disabled at 0, so the done button never returns an empty list.
        mDone.setText(getString(R.string.photo_picker_done, count, mMaxCount));
        mDone.setEnabled(count > 0);
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        finish();
    }
}
